package com.dorvevik.mind;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvevik.mind.task.ImageDownloadTask;
import com.dorvevik.stats.Analytics;
import android.os.Looper;
import android.os.Message;
import java.io.File;
import com.qiniu.android.netdiag.ErrorListener;
import com.qiniu.android.netdiag.ResultListener;

/**
 * Network diagnostics screen. Test output is appended to reportBuilder and shared as plain text
 * with device info placed in front.
 */
public class NetTestActivity extends BaseActivity {
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.img_arrow)
    ImageView imgArrow;
    @BindView(R.id.msg)
    TextView msg;
    @BindView(R.id.btn_send)
    Button btnSend;
    StringBuilder reportBuilder = new StringBuilder();
    private final String apiHost = "api.service.example";
    private final String webHost = "m.site.example";
    private final String logTag = "NetTest";
    Handler handler = new ReportHandler(this);

    private static final String reportDir = Environment.getExternalStorageDirectory().toString() + "/appdata/test/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nettest);
        setTitle("网络测试");
        ButterKnife.bind(this);
    }

    /**
     * Both flags start true, so the arrow keeps swinging until onTestFinished.
     */
    boolean animating = true, testing = true;


    @OnClick(R.id.btn_send)
    void sendReport(Button btn) {

        // While the button still carries a tag, a press posts message 0 to the handler, clears the
        // tag and hides the button. Every later press shares the report instead.
        if (btn.getTag() != null) {
            handler.sendEmptyMessage(0);
            btn.setTag(null);
            btn.setText("发送报告");
            msg.setVisibility(View.VISIBLE);
            btn.setVisibility(View.INVISIBLE);
        } else {
            shareReport();
        }
    }

    final void startArrowSwing() {
        swingArrow(imgArrow);
    }

    final void onTestFinished() {
        // Late test callbacks can arrive after the activity is closing. The view updates are
        // skipped then.
        if (!isFinishing()) {
            animating = false;
            imgArrow.clearAnimation();
            btnSend.setVisibility(View.VISIBLE);
            msg.setText("检测完成，感谢您的帮助！");
        }
    }

    private void shareReport() {
        // Base info is built at share time, so currentTime and NetType describe the moment of
        // sending.
        String report = buildBaseInfo() + reportBuilder.toString();
        Log.e(logTag, "report: " + report);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_TEXT, report);
        startActivity(intent);
    }

    final void testApiHost() {
        com.qiniu.android.netdiag.g.a(apiHost, 4, new ApiHostResultListener(this), new ApiHostErrorListener(this));
    }

    final void testWebHost() {
        com.qiniu.android.netdiag.g.a(webHost, 4, new WebHostResultListener(this), new WebHostErrorListener(this));
    }

    final void testLocalNetwork() {
        com.qiniu.android.netdiag.p.a(new LocalNetworkListener(this));
    }

    final void downloadTestImage() {
        String url = "http://img.cdn.example/goods/2016/09/FnrKCsyI7rM0oUoziiSD5PIu7-ku.png";
        // The current time in milliseconds is the file name, so each download gets a new name.
        new ImageDownloadTask(url, reportDir, System.currentTimeMillis() + "", new ImageDownloadCallback(this)).execute();
    }

    final void startTraceRoute() {
        reportBuilder.append(formatHeader("TraceRoute start:"));
        com.qiniu.android.netdiag.l.a(apiHost, new TraceRouteResultListener(this), new TraceRouteErrorListener(this));
    }

    final void startDnsTest() {
        try {
            reportBuilder.append(formatHeader("Dns begin"));
            com.qiniu.android.netdiag.b_2.a(apiHost, new DnsResultListener(this), new DnsErrorListener(this));

        } catch (Exception e) {
            e.printStackTrace();
            reportBuilder.append("Dns error:" + e.getMessage() + "\n");
            handler.sendEmptyMessage(7);
        }

    }

    final void testNetworkQuality() {
        com.qiniu.android.netdiag.p.a(new NetworkQualityListener(this));
    }


    private void swingArrow(View v) {
        // Integer division: a width of 101 puts the pivot at x = 50.
        v.setPivotX(v.getWidth() / 2);
        // Example: a 136 px tall view pivots at y = 117. A 68 px view pivots at y = 58.
        v.setPivotY(v.getHeight() * 117 / 136);
        // Swings from -30 to 30 degrees over 500 ms. swingArrowBack runs the reverse, and both
        // share one listener.
        ObjectAnimator a = ObjectAnimator.ofFloat(v, "rotation", -30, 30);
        a.setDuration(500);

        a.addListener(animatorListener);
        a.start();

    }

    final void swingArrowBack(View v) {
        v.setPivotX(v.getWidth() / 2);
        v.setPivotY(v.getHeight() * 117 / 136);
        ObjectAnimator a = ObjectAnimator.ofFloat(v, "rotation", 30, -30);
        a.setDuration(500);
        a.addListener(animatorListener);
        a.start();
    }

    Animator.AnimatorListener animatorListener = new ArrowAnimatorListener(this);


    private String formatHeader(String header) {
        // Puts 25 '=' on each side and ends with a newline, e.g. "=====…Dns begin=====…".
        return String.format("=========================%s=========================\n", header);
    }

    private String buildBaseInfo() {
        String tag = "BaseInfo";
        String start = formatHeader(tag);
        String version = com.dorvevik.mind.utils.NetTestInfo.getAppInfo() + "\n";
        String currentTime = "currentTime:" + System.currentTimeMillis();
        String netType = "NetType:" + com.dorvevik.mind.utils.NetTestInfo.getNetType(this);
        String UDID = "UDID:" + Analytics.getInstance().getDevice(this).getUdid();
        String BRAND = "BRAND:" + Build.BRAND;
        String MODEL = "MODEL:" + Build.MODEL;
        String RELEASE = "RELEASE API VERSION:" + Build.VERSION.RELEASE;
        // One field per line, after the header.
        return start + version + currentTime + "\n" + netType + "\n" + UDID + "\n" + BRAND + "\n" + MODEL + "\n" + RELEASE + "\n";
    }

    /**
     * Runs the tests one after another on the main thread: message n starts step n, and each
     * step's listeners post the next number when it ends (well or not).
     */
    static class ReportHandler extends Handler {
        final NetTestActivity a;

        ReportHandler(NetTestActivity a) {
            super(Looper.getMainLooper());
            this.a = a;
        }

        @Override
        public void handleMessage(Message message) {
            if (a.isFinishing()) {
                return;
            }
            switch (message.what) {
                case 0:
                    a.startArrowSwing();
                    a.testApiHost();
                    break;
                case 1:
                    a.testWebHost();
                    break;
                case 2:
                    a.testLocalNetwork();
                    break;
                case 3:
                    a.testNetworkQuality();
                    break;
                case 4:
                    a.downloadTestImage();
                    break;
                case 5:
                    a.startTraceRoute();
                    break;
                case 6:
                    a.startDnsTest();
                    break;
                default:
                    a.onTestFinished();
                    break;
            }
        }
    }

    /** Adds one line to the report (from a probe's thread) and starts the next step. */
    final synchronized void appendReport(String line, int next) {
        reportBuilder.append(line).append("\n");
        handler.sendEmptyMessage(next);
    }

    static class ApiHostResultListener implements ResultListener<com.qiniu.android.netdiag.g.Result> {
        final NetTestActivity a;

        ApiHostResultListener(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onResult(com.qiniu.android.netdiag.g.Result result) {
            a.appendReport("ApiHost:" + result, 1);
        }
    }

    static class ApiHostErrorListener implements ErrorListener {
        final NetTestActivity a;

        ApiHostErrorListener(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onError(Exception e) {
            a.appendReport("ApiHost error:" + e.getMessage(), 1);
        }
    }

    static class WebHostResultListener implements ResultListener<com.qiniu.android.netdiag.g.Result> {
        final NetTestActivity a;

        WebHostResultListener(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onResult(com.qiniu.android.netdiag.g.Result result) {
            a.appendReport("WebHost:" + result, 2);
        }
    }

    static class WebHostErrorListener implements ErrorListener {
        final NetTestActivity a;

        WebHostErrorListener(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onError(Exception e) {
            a.appendReport("WebHost error:" + e.getMessage(), 2);
        }
    }

    static class LocalNetworkListener implements ResultListener<com.qiniu.android.netdiag.p.Result> {
        final NetTestActivity a;

        LocalNetworkListener(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onResult(com.qiniu.android.netdiag.p.Result result) {
            a.appendReport("LocalNetwork:" + result, 3);
        }
    }

    static class NetworkQualityListener implements ResultListener<com.qiniu.android.netdiag.p.Result> {
        final NetTestActivity a;

        NetworkQualityListener(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onResult(com.qiniu.android.netdiag.p.Result result) {
            a.appendReport("NetworkQuality:" + result, 4);
        }
    }

    /** The test image's download: its time or its failure goes into the report. */
    static class ImageDownloadCallback extends ImageDownloadTask.ImageDownloadTaskListener {
        final NetTestActivity a;
        final long start = System.currentTimeMillis();

        ImageDownloadCallback(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onFileSaved(File file) {
            a.appendReport("Download:" + file.length() + " bytes in "
                    + (System.currentTimeMillis() - start) + " ms", 5);
        }

        @Override
        public void onFailed(String msg) {
            a.appendReport("Download error:" + msg, 5);
        }
    }

    static class TraceRouteResultListener implements ResultListener<com.qiniu.android.netdiag.l.Result> {
        final NetTestActivity a;

        TraceRouteResultListener(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onResult(com.qiniu.android.netdiag.l.Result result) {
            a.appendReport(result.toString(), 6);
        }
    }

    static class TraceRouteErrorListener implements ErrorListener {
        final NetTestActivity a;

        TraceRouteErrorListener(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onError(Exception e) {
            a.appendReport("TraceRoute error:" + e.getMessage(), 6);
        }
    }

    static class DnsResultListener implements ResultListener<com.qiniu.android.netdiag.b_2.Result> {
        final NetTestActivity a;

        DnsResultListener(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onResult(com.qiniu.android.netdiag.b_2.Result result) {
            a.appendReport(result.toString(), 7);
        }
    }

    static class DnsErrorListener implements ErrorListener {
        final NetTestActivity a;

        DnsErrorListener(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onError(Exception e) {
            a.appendReport("Dns error:" + e.getMessage(), 7);
        }
    }

    /** Swings the arrow back and forth while the tests run. */
    static class ArrowAnimatorListener implements Animator.AnimatorListener {
        final NetTestActivity a;
        boolean forward = true;

        ArrowAnimatorListener(NetTestActivity a) {
            this.a = a;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!a.animating || a.isFinishing()) {
                return;
            }
            forward = !forward;
            if (forward) {
                a.startArrowSwing();
            } else {
                a.swingArrowBack(a.imgArrow);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
