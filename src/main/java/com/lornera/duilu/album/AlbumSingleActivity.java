/*
 * Shows every device image in a grid and enables the finish button once the adapter reports a
 * selection. On finish it passes the chosen path to the shared album state, then to a broadcast,
 * then to the activity result, in that order.
 */
package com.lornera.duilu.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.lornera.duilu.R;
import com.lornera.duilu.activity.base.BaseActivity;

import java.util.List;

/**
 * 相册单选页：点选一张图片后按"完成"，把路径加入AlbumState.paths，
 * 发送"UpdateSingleImage"广播，并以RESULT_OK(extra "path")返回
 */
public class AlbumSingleActivity extends BaseActivity {

    private AlbumGridAdapter adapter;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        List<ImageItem> items = AlbumData.loadImages(this);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        adapter = new AlbumGridAdapter(this, items, new Handler());
        gridView.setAdapter(adapter);

        okButton = (Button) findViewById(R.id.bt);
        // The button stays disabled until the listener reports at least one selected image, so
        // finishWithSelection normally runs with a selection.
        okButton.setEnabled(false);
        adapter.setListener(new AlbumGridAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int count) {
                okButton.setEnabled(count > 0);
                okButton.setText(getString(R.string.album_finish) + "(" + count + "/1)");
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without setting a result, so the caller gets RESULT_CANCELED and
                // no path.
                finish();
            }
        });
    }

    private void finishWithSelection() {
        // Guards the empty case; with several entries, the first value the iteration yields is
        // used.
        if (adapter.selectedPaths.isEmpty()) {
            return;
        }
        String path = adapter.selectedPaths.values().iterator().next();
        // The path is added before the broadcast so that receivers reading AlbumState.paths
        // already see it.
        AlbumState.paths.add(path);
        sendBroadcast(new Intent("UpdateSingleImage"));
        Intent data = new Intent();
        data.putExtra("path", path);
        setResult(RESULT_OK, data);
        finish();
    }
}
