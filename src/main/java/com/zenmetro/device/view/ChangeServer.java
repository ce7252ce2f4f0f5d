/*
 * Lists the addresses in Global.SvrList. A tap posts a uMsg.SetServer message to the host
 * activity, with the tapped address as obj. The host must implement Handler.Callback. onAttach
 * stores it before the view exists, so it is set by the time a tap can happen.
 */
package com.zenmetro.device.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenmetro.device.view.utils.Global;

/**
 * Page 13: lists the servers; tapping one sends its address to the host activity.
 */
public class ChangeServer extends Fragment {

    public ChangeServer() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_server, container, false);
        ListView listview = view.findViewById(R.id.listview);
        // The adapter's positions are the array's indices, which lets the click handler pick the
        // address by position.
        listview.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, Global.SvrList));
        listview.setOnItemClickListener(onitemclick);
        return view;
    }

    Handler.Callback callback;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement Handler.Callback.
        callback = (Handler.Callback) context;
    }

    AdapterView.OnItemClickListener onitemclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Message message = Message.obtain();
            message.what = uMsg.SetServer;
            message.obj = Global.SvrList[position];
            // Posted through the main looper, so the activity handles the switch after the click
            // returns.
            new Handler(callback).sendMessage(message);
        }
    };
}
