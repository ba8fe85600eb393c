package com.telvivo.jdzs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.NewTaskActivity;

/**
 * 我的指派: MyTaskFragment's pages over the tasks that the user gave out (OrderedByTimeFragment
 * types 2 and 3). Its menu starts a task for three or more people.
 */
public class MyIntentFragment extends MyTaskFragment {

    public MyIntentFragment() {
        Bundle args = new Bundle();
        args.putInt("type", 2);
        setArguments(args);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_new, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(getActivity(), NewTaskActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        return false;
    }
}
