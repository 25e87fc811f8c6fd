package com.nortevo.android.doublenumber.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nortevo.android.doublenumber.R;

import java.util.List;

/**
 * Shows each MyStringPair as a row_block row: the chkdel box, the phone in column1 and the type in
 * column2. A row's box keeps its state in its pair, so a row laid out again shows it unchanged.
 */
public class MyStringPairAdapter extends ArrayAdapter<MyStringPair> {

    public MyStringPairAdapter(Context context, List<MyStringPair> pairs) {
        super(context, R.layout.row_block, pairs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.row_block, parent, false);
        }
        final MyStringPair pair = getItem(position);
        CheckBox chkDel = (CheckBox) row.findViewById(R.id.chkdel);
        chkDel.setOnCheckedChangeListener(null);
        chkDel.setChecked(pair.checked);
        chkDel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pair.checked = b;
            }
        });
        ((TextView) row.findViewById(R.id.column1)).setText(pair.phone);
        ((TextView) row.findViewById(R.id.column2)).setText(pair.type);
        return row;
    }
}
