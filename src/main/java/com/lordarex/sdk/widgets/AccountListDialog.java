/*
 * Dialog fragment that lists the saved accounts by username; a tap closes it and passes the tapped
 * user to the callback.
 */
package com.lordarex.sdk.widgets;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lordarex.sdk.core.utils.ResourceUtils;
import com.lordarex.sdk.data.LoggedInUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the accounts saved on the device; a tapped one goes to the callback.
 */
public class AccountListDialog extends DialogFragment {
    private final List<LoggedInUser> users;
    private final AccountSelectCallback callback;

    public AccountListDialog(List<LoggedInUser> users, AccountSelectCallback callback) {
        this.users = users;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are looked up by name at run time through ResourceUtils.
        View view = inflater.inflate(ResourceUtils.getResourceID(getActivity(), "R.layout.x_account_list_dialog"), container, false);
        List<String> names = new ArrayList<String>();
        for (LoggedInUser user : users) {
            // names follows the order of users, so a row's position indexes straight back into
            // users at the click.
            names.add(user.getUsername());
        }
        ListView list = (ListView) ResourceUtils.getViewByParent(view, "R.id.x_account_list");
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The dialog closes before the callback runs, so whatever the callback opens is
                // not covered by this list.
                dismiss();
                callback.onSelect(users.get(position));
            }
        });
        return view;
    }

    public interface AccountSelectCallback {
        void onSelect(LoggedInUser user);
    }
}
