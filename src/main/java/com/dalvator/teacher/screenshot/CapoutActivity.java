/*
 * Screen-capture test screen that binds to ScreenService and asks for screen-capture permission in
 * parallel. Whichever of the two arrives second gives the granted MediaProjection to the service
 * and prepares its image reader. The button then fetches a bitmap from the service and shows it in
 * the image view. The binding is released when the activity is destroyed.
 */
package com.dalvator.teacher.screenshot;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalvator.teacher.R;

public class CapoutActivity extends Activity {
    Button mButton;
    ImageView mImageView;
    /**
     * Request code that onActivityResult matches to recognise the screen-capture permission reply.
     */
    private static int RECORD_REQUEST_CODE = 5;
    private MediaProjectionManager projectionManager;//提供屏幕捕获功能
    private ScreenService recordService;
    private MediaProjection mediaProjection;


    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Display size and density are passed on first, so they are already set when
            // initImageReader runs on either path.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ScreenService.RecordBinder binder = (ScreenService.RecordBinder) service;
            recordService = binder.getRecordService();
            recordService.setConfig(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
            // A projection granted before the service was bound is handed over here.
            if (mediaProjection != null) {
                recordService.setMediaProject(mediaProjection);
                recordService.initImageReader();
            }
            // The button is enabled here, once recordService is set; its label reflects whether
            // the service reports that it is already running.
            mButton.setEnabled(true);
            mButton.setText(recordService.isRunning() ? "结束" : "开始");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintest2);
        mButton = findViewById(R.id.butview);
        mImageView = findViewById(R.id.img);
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        //绑定服务并获得录屏服务对象
        Intent intent = new Intent(this, ScreenService.class);
        // Binding and the permission request are both asynchronous. recordService is set only in
        // onServiceConnected; a projection granted earlier is kept and passed on there.
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        //获取屏幕录制权限
        startActivityForResult(projectionManager.createScreenCaptureIntent(), RECORD_REQUEST_CODE);


        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click asks the bound service for its current bitmap and displays it in the
                // image view.
                Bitmap mBitmap = recordService.getBitmap();

                mImageView.setImageBitmap(mBitmap);

            }
        });


    }


    //Activity和Activity跳转回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A denied request, or any other request code, leaves mediaProjection null, so this
        // activity never gives the service a projection.
        if (requestCode == RECORD_REQUEST_CODE && resultCode == RESULT_OK) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            if (recordService != null) {
                recordService.setMediaProject(mediaProjection);
                recordService.initImageReader();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bindService call in onCreate, so the service connection is not leaked when
        // the activity goes away.
        unbindService(mServiceConnection);
    }

}
