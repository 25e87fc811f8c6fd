/*
 * Handles one server request per instance and passes its reply to an IRestBase callback, with a
 * SQLite cache in front of the network. getModel picks the path: call the server on a background
 * thread through execute, replay a recent cached reply, or fall back to any cached reply when
 * offline. doInBackground fetches the reply with a RestTemplate. onPostExecute caches successful
 * replies and then calls OnRestReceive with the id and the list of models. Results reach the
 * caller only through the callback; getModel's return value is either an empty instance of the
 * response type or an ErrorModel.
 */
package com.nortevo.android.doublenumber.models;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.nortevo.android.doublenumber.IRestBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestendFacade extends AsyncTask {
    /**
     * Server root for every endpoint, which the restend.url system property can override. Endpoint
     * names are appended to it directly, which is why the default ends with a slash.
     */
    public static String baseUrl = System.getProperty("restend.url", "http://203.0.113.10:9009/");
    /**
     * Reply list passed to the callback. doInBackground adds to it or replaces it, and the cache
     * paths replace it with the deserialized list.
     */
    ArrayList<BaseModel> response;
    BaseModel param;
    Class responseType;
    /**
     * Overrides from id to URL and to HTTP method; ids that are not listed use baseUrl + id and
     * GET.
     */
    Map<Object, String> urlMap;
    Map<String, String> methodMap;
    Object id;
    IRestBase callback;
    Context context;
    String extras;
    private ProgressDialog mProgressDialog;
    private DataBaseHandler databaseHandler;
    private NetworkStateManager networkStateManager;

    /**
     * Sets up one request. id names the endpoint and the cache entry. When param is present it is
     * the POST body and the cache-key suffix; otherwise extras is the query string and the suffix.
     * Nothing is sent until getModel is called.
     */
    public RestendFacade(IRestBase callback, Context context, Object id, BaseModel param, String extras, Class responseType) {
        databaseHandler = new DataBaseHandler(context);
        networkStateManager = new NetworkStateManager();
        this.callback = callback;
        this.id = id;
        this.param = param;
        this.responseType = responseType;
        this.context = context;
        this.extras = extras;
        response = new ArrayList<BaseModel>();
        urlMap = new HashMap<Object, String>();
        urlMap.put("call_filter", baseUrl + "blockedNumbers");
        methodMap = new HashMap<String, String>();
        methodMap.put("register", "post");
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage("progress...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }


    /**
     * Chooses how the reply is obtained and may call the callback before returning. Mandatory and
     * online runs the task. Mandatory and offline returns an ErrorModel with status -2 and does
     * not call back. A valid cache replays the stored list at once. Online without a valid cache
     * runs the task. Offline uses any cached list, or returns the -2 error if none can be read.
     * Any exception, including failure to create the response type, returns an ErrorModel with
     * status -1.
     */
    public BaseModel getModel() {
        BaseModel resp;
        try {
            resp = (BaseModel) responseType.newInstance();
            /*doesn't use caching for mandatory calls*/
            if (resp.isMandatory()) {
                if (networkStateManager.isOnline(context)) {
                    this.execute();
                } else {
                    ErrorModel err = new ErrorModel();
                    err.setStatus(-2);
                    err.setException("Network Error");
                    resp = err;
                    response.add(err);
                }
            } else if (isCacheValid()) {
                // The cache key is the id followed by param.toString(), or by the extras string
                // when there is no param; for id "status" and extras "id=42" it is "statusid=42".
                byte[] data = databaseHandler.getModel(id.toString() + (param != null ? param.toString() : extras));
                response = byteArrayToArrayList(data);
                callback.OnRestReceive(id, response);
            } else if (networkStateManager.isOnline(context)) {
                this.execute();
            } else {
                byte[] data = databaseHandler.getModel(id.toString() + (param != null ? param.toString() : extras));
                response = byteArrayToArrayList(data);
                if (response == null) {
                    ErrorModel err = new ErrorModel();
                    err.setStatus(-2);
                    err.setException("Network Error");
                    resp = err;
                    response = new ArrayList<BaseModel>();
                    response.add(err);
                } else {
                    callback.OnRestReceive(id, response);
                }

            }
        } catch (Exception e) {
            ErrorModel err = new ErrorModel();
            err.setStatus(-1);
            err.setException(e.toString());
            resp = err;
            response = new ArrayList<BaseModel>();

            response.add(err);
        }
        return resp;
    }

    /**
     * Runs on the UI thread before the request, so the spinner shows while doInBackground works.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }

    /**
     * Runs on the UI thread with the list from doInBackground. A reply whose first element is not
     * an ErrorModel is stored under the same key used for lookups, stamped with the current local
     * time. The spinner then closes and the callback gets the list.
     */
    protected void onPostExecute(Object response) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStamp = dateFormat.format(new Date());
        byte[] bArray = serializeArrayList((ArrayList<BaseModel>) response);
        String params;
        if (param != null) {

            params = param.toString();
        } else {

            params = extras;
        }
        if (!(((ArrayList<BaseModel>) response).get(0) instanceof ErrorModel)) {
            databaseHandler.add(200, id.toString() + params, timeStamp, bArray);
        }
        mProgressDialog.dismiss();
        callback.OnRestReceive(id, response);
    }

    /**
     * Resolves the URL and method from the maps, then makes the call off the UI thread. For id
     * "status" with extras "id=42", a GET goes to baseUrl + "status?id=42"; "register" is sent as
     * a POST with param as the body. A list reply becomes the response list as it is, and a single
     * object is appended. Any exception is appended as an ErrorModel with status -1 instead of
     * being thrown.
     */
    protected ArrayList<BaseModel> doInBackground(Object... urls) {
        String strUrl = urlMap.get(id);
        if (strUrl == null) {
            strUrl = baseUrl + id.toString();
        }
        String strMethod = methodMap.get(id);
        if (strMethod == null) {
            strMethod = "get";
        }

        Object ret = null;
        try {
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
            if (strMethod.equalsIgnoreCase("get")) {
                ret = restTemplate.getForObject(URI.create(strUrl + "?" + extras), responseType);
            } else {
                ret = restTemplate.postForObject(strUrl, param, responseType);
            }
            if (ret instanceof ArrayList) {
                response = (ArrayList<BaseModel>) ret;
            } else {
                response.add((BaseModel) ret);
            }
        } catch (Exception e) {
            ErrorModel err = new ErrorModel();
            err.setStatus(-1);
            err.setException(e.toString());
            response.add(err);
        }
        return response;
    }

    /**
     * Java-serializes the whole list for the cache blob. On an IOException, such as a model that
     * is not Serializable, it logs and returns null.
     */
    private byte[] serializeArrayList(ArrayList<BaseModel> modelArrayList) {
        ObjectOutput out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(modelArrayList);
            out.close();
            data = bos.toByteArray();
        } catch (IOException ioe) {

            Log.e("serializeObject", "error" + ioe);
        }
        return data;
    }

    /**
     * Rebuilds the cached list. A null or unreadable blob, which is the no-cache case, gives null
     * rather than an exception. A stored object that is not an ArrayList gives an empty list.
     */
    private ArrayList byteArrayToArrayList(byte[] byteArray) throws IOException,
            ClassNotFoundException {
        ArrayList<BaseModel> models = new ArrayList<BaseModel>();
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                    byteArray);
            ObjectInputStream objectInputS = new ObjectInputStream(
                    byteArrayInputStream);
            Object obj = objectInputS.readObject();
            if (obj instanceof ArrayList)
                models = (ArrayList<BaseModel>) obj;

            objectInputS.close();
        }catch(Exception e){
            //you have no cache
            models = null;
        }
        return models;
    }

    /**
     * Treats the cache as fresh when the stamp stored under the bare id is less than 600000 ms (10
     * minutes) old. A stamp of 12:00:00 read at 12:09:59 gives 599000 and is valid; read at
     * 12:10:00 it gives 600000 and is not. If either stamp cannot be parsed, the difference stays
     * 0 and the cache counts as fresh.
     */
    private boolean isCacheValid() {

        databaseHandler = new DataBaseHandler(context);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeStamp = dateFormat.format(new Date());
        String previousTimeStamp = databaseHandler.getTimeStamp(id.toString());
        long timeDifference = 0;
        try {
            timeDifference = dateFormat.parse(timeStamp).getTime() - dateFormat.parse(previousTimeStamp).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeDifference < 600000;
    }
}
