/*
 * Plays a generated tone, at a frequency taken from a seek bar, through a ToneThread in one of
 * three modes. Continuous mode (mode 0) toggles the tone on and off with the start button; the
 * high and low modes (1 and 2) first snap the bar to a preset, then play for a fixed countdown
 * that stops the tone itself. The running flag, set in startDraining, blocks mode changes and
 * repeated starts while a tone plays. Every start passes through checkFrequencyAndStart, which
 * asks for confirmation above 500 Hz. Leaving the screen stops the tone; destroying it also
 * cancels the countdown.
 */
package com.welvavo.wnwxqsdz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavo.wnwxqsdz.R;
import com.welvavo.wnwxqsdz.myview.WaveView;
import com.welvavo.wifi.utils.ToastUtils;
import com.welvavo.wifi.utils.ToneThread;
import com.umeng.analytics.MobclickAgent;

public class PaishuiActivity extends AppCompatActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private TextView frequencyText;
    private SeekBar frequencySeekBar;
    private Button startButton, continuousButton, highButton, lowButton;

    /**
     * Starts at the int default 0, so the screen opens in continuous mode.
     */
    private int mode; // 0: 连续 1:高频  2:低频

    /**
     * True from startDraining until the tone is stopped in continuous mode or the countdown
     * finishes.
     */
    private boolean running;

    private CountDownTimer countDownTimer;

    /**
     * At most one tone thread is kept; each stop path calls stopTone and then clears this field.
     */
    private ToneThread toneThread;

    private WaveView wave1, wave2;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // fromUser is ignored, so preset jumps made by setProgress update the label too, but only
        // while no tone is running.
        if (!running)
            frequencyText.setText(progress + " Hz");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_paishui:
                finish();
                break;
            //低频模式
            case R.id.low_btn:
                if (running) {
                    ToastUtils.show(this, "正在排水,请勿进行其他操作");
                    return;
                }
                highButton.setBackgroundResource(R.drawable.btn_shape_right_nofill);
                continuousButton
                        .setBackgroundResource(R.drawable.btn_shape_right_nofill);
                lowButton.setBackgroundResource(R.drawable.btn_shape);
                highButton.setTextColor(Color.WHITE);
                continuousButton.setTextColor(Color.WHITE);
                lowButton.setTextColor(getResources().getColor(R.color.theme_blue));
                // Progress 230 becomes a 115 Hz tone, since the tone uses half the progress.
                frequencySeekBar.setProgress(230);
                mode = 2;
                break;
            //高频模式
            case R.id.high_btn:
                if (running) {
                    ToastUtils.show(this, "正在排水,请勿进行其他操作");
                    return;
                }

                highButton.setBackgroundResource(R.drawable.btn_shape);
                continuousButton
                        .setBackgroundResource(R.drawable.btn_shape_right_nofill);
                lowButton.setBackgroundResource(R.drawable.btn_shape_right_nofill);
                highButton.setTextColor(getResources().getColor(R.color.theme_blue));
                continuousButton.setTextColor(Color.WHITE);
                lowButton.setTextColor(Color.WHITE);
                // Progress 450 becomes a 225 Hz tone.
                frequencySeekBar.setProgress(450);
                mode = 1;
                break;
            //连续模式
            case R.id.continuous_btn:
                if (running) {
                    ToastUtils.show(this, "正在排水,请勿进行其他操作");
                    return;
                }
                highButton.setBackgroundResource(R.drawable.btn_shape_right_nofill);
                continuousButton.setBackgroundResource(R.drawable.btn_shape);
                lowButton.setBackgroundResource(R.drawable.btn_shape_right_nofill);
                highButton.setTextColor(Color.WHITE);
                continuousButton.setTextColor(getResources().getColor(R.color.theme_blue));
                lowButton.setTextColor(Color.WHITE);
                // Continuous mode keeps whatever position the bar already has.
                mode = 0;
                break;

            case R.id.start_pause_btn:
                // 停止
                if (mode == 0) {
                    // In continuous mode the button toggles: a second press stops the tone and
                    // resets the label.
                    if (running) {
                        if (toneThread != null) {
                            toneThread.stopTone();
                            toneThread = null;
                        }
                        running = false;
                        startButton.setText("开始排水");
                    } else {
                        // 开始
                        checkFrequencyAndStart();
                    }
                } else if (mode == 1 || mode == 2) {
                    if (running) {
                        ToastUtils.show(this, "正在排水,请勿进行其他操作");
                        return;
                    } else {
                        if (mode == 1) {
                            // The preset is reapplied at every start, so a bar dragged after
                            // choosing the mode is put back before playing.
                            frequencySeekBar.setProgress(450);
                        } else if (mode == 2) {
                            frequencySeekBar.setProgress(230);
                        }
                        // 开始
                        checkFrequencyAndStart();
                    }
                }

                break;
            default:
                break;
        }
    }


    /**
     * 开始前先检查频率，过高时先提示
     */
    private void checkFrequencyAndStart() {

        // The frequency is half the bar's progress: progress 1200 gives 600, which is above 500
        // and needs confirming, while progress 900 gives 450 and starts directly.
        final int frequency = frequencySeekBar.getProgress() / 2;
        if (frequency > 500) {
            // The dialog has only a positive button; closing it any other way does not start the
            // tone.
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("当前声波频率较高，可能会对您的听觉产生不适，请谨慎使用");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.cancel();
                            startDraining();
                        }
                    });
            alertDialog.show();
        } else {
            startDraining();
        }
    }

    /**
     * 开始排水
     */
    private void startDraining() {
        // running is set before either branch, so timed and continuous modes both block mode
        // changes.
        running = true;
        //设置倒计时
        switch (mode) {
            case 0:
                startButton.setText("停止排水");
                break;
            case 1:
            case 2:
                startCountdown();
                break;
            default:
                break;
        }
        //开始发声音
        if (toneThread != null) {
            // An earlier tone is stopped before the new one starts, so an old thread is not left
            // playing alongside it.
            toneThread.stopTone();
            toneThread = null;
        }

        // Uses the same progress / 2 that checkFrequencyAndStart tested.
        toneThread = new ToneThread(frequencySeekBar.getProgress() / 2);
        toneThread.start();
    }

    /**
     * 设置倒计时
     */
    private void startCountdown() {
        // Only called for modes 1 and 2, so the fallback of 1 second is not reached here; mode 1
        // gives 30 s and mode 2 gives 10 s.
        int totalSeconds = 1;
        if (mode == 1) {
            totalSeconds = 30;
        } else if (mode == 2) {
            totalSeconds = 10;
        }
        countDownTimer = new CountDownTimer(totalSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished / 1000 is whole-number division before Math.round, so 29,600
                // ms remaining shows as 29 s.
                startButton
                        .setText("正在排水  " + Math.round(millisUntilFinished / 1000) + " s");
            }

            @Override
            public void onFinish() {
                // Ending the countdown ends the tone and clears running, which lets the mode
                // buttons work again.
                if (toneThread != null) {
                    toneThread.stopTone();
                    toneThread = null;
                }
                running = false;
                startButton.setText("开始排水");
                countDownTimer.cancel();
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_paishui);

        frequencyText = findViewById(R.id.seekbar_value);
        frequencySeekBar = findViewById(R.id.frequencySeekBar);
        startButton = findViewById(R.id.start_pause_btn);
        startButton.setOnClickListener(this);

        frequencySeekBar.setOnSeekBarChangeListener(this);
        // Set after the listener is attached so the label is filled from the start; 500
        // corresponds to a 250 Hz tone.
        frequencySeekBar.setProgress(500);
        continuousButton = findViewById(R.id.continuous_btn);
        highButton = findViewById(R.id.high_btn);
        lowButton = findViewById(R.id.low_btn);

        continuousButton.setOnClickListener(this);
        highButton.setOnClickListener(this);
        lowButton.setOnClickListener(this);

        findViewById(R.id.back_paishui).setOnClickListener(this);
        wave1 = findViewById(R.id.wv1);
        wave2 = findViewById(R.id.wv2);
        wave1.startWave();
        wave2.startWave();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止发声的thread
        if (toneThread != null) {
            // Both the tone and a pending countdown are stopped, so neither outlives the activity.
            toneThread.stopTone();
            toneThread = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // 停止发声的thread
        if (toneThread != null) {
            // Only the tone stops on pause; running and any countdown are left, and a countdown's
            // onFinish later resets them.
            toneThread.stopTone();
            toneThread = null;
        }
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("PaishuiActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("PaishuiActivity");
    }

}
