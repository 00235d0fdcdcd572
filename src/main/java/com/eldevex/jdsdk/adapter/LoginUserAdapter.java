package com.eldevex.jdsdk.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The saved user names, one a row, for the login page's drop-down list.
 */
public class LoginUserAdapter extends ArrayAdapter<String> {

    public LoginUserAdapter(Context context, List<String> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
