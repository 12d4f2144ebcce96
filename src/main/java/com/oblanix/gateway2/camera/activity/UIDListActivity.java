/*
 * Searches the local network for IOTC cameras and lists their UIDs. Tapping a row returns that UID
 * to the caller as "selected_camera_uid" with RESULT_OK. A search runs on an AsyncTask with a
 * progress dialog, once on creation and again on each toolbar action tap. Results are passed
 * through the shared uidList field, and the task's return value is not used.
 */
package com.oblanix.gateway2.camera.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblanix.gateway2.R;
import com.oblanix.gateway2.camera.model.CameraUidInfo;
import com.oblanix.gateway2.ui.base.BaseActivity;
import com.classic.adapter.BaseAdapterHelper;
import com.classic.adapter.CommonAdapter;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class UIDListActivity extends BaseActivity {
    private ListView uidListView;
    private CommonAdapter<CameraUidInfo> uidAdapter;
    private List<CameraUidInfo> uidList = new ArrayList();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uidlist);
        initViews();
        initListeners();
        new UIDSearchTask().execute("");
    }

    private void searchLanDevices() {
        uidList.clear();
        // Each search empties uidList and refills it from Camera.SearchLAN. A null or empty result
        // leaves the list empty.
        st_LanSearchInfo[] lanSearchInfos = Camera.SearchLAN();
        if (lanSearchInfos != null && lanSearchInfos.length > 0) {
            for (st_LanSearchInfo info : lanSearchInfos) {
                // The UID and IP values are converted to strings and trimmed, and the port is kept
                // as is.
                uidList.add(new CameraUidInfo(new String(info.UID).trim(), new String(info.IP).trim(), info.port));
            }
        }
    }

    private void initViews() {
        setupToolbarAction(getString(R.string.select_camera), getString(R.string.more_search));
        uidListView = (ListView) findViewById(R.id.lv_camera_uid);
        uidAdapter = new CommonAdapter<CameraUidInfo>(this, R.layout.item_camera_uid, uidList) {
            @Override
            public void onUpdate(BaseAdapterHelper holder, CameraUidInfo item, int position) {
                holder.setText(R.id.tv_camera_uid, item.UID);
            }
        };
        uidListView.setAdapter(uidAdapter);
    }

    @Override
    protected void onActionClick() {
        super.onActionClick();
        // The toolbar action starts a new search task, which shows its own progress dialog.
        new UIDSearchTask().execute("");
    }

    private void initListeners() {
        uidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes uidList, which is the adapter's data after the last
                // replaceAll.
                data.putExtra("selected_camera_uid", uidList.get(position).UID);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    class UIDSearchTask extends AsyncTask<String, Integer, List<CameraUidInfo>> {
        @Override
        protected List<CameraUidInfo> doInBackground(String... keywords) {
            return searchInBackground(keywords);
        }

        @Override
        protected void onPostExecute(List<CameraUidInfo> chatRecords) {
            onSearchResult(chatRecords);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(UIDListActivity.this, null, getString(R.string.search_waitting));
        }

        protected List<CameraUidInfo> searchInBackground(String... keywords) {
            // The results are written into uidList by searchLanDevices, so this returns null and
            // onSearchResult reads the field.
            searchLanDevices();
            // 查询本地摄像头设备
            return null;
        }

        protected void onSearchResult(List<CameraUidInfo> items) {
            // The adapter is redrawn from uidList and the dialog opened in onPreExecute is closed.
            uidAdapter.replaceAll(uidList);
            progressDialog.dismiss();
            super.onPostExecute(items);
        }
    }
}
