/*
 * Plays a looping sound from the app's assets for ten seconds while shaking an image, sending the
 * audio either to the loudspeaker or to the earpiece. A start press first checks the volume of the
 * stream the chosen output uses; if it is below maximum a dialog appears, and playback begins only
 * once that dialog is confirmed, or at once when the volume is already full. playSound,
 * startCountdown and startTremble then run in that order, and the countdown's end stops playback
 * and the shaking. The running flag, set by startCountdown, makes the other buttons show a message
 * instead of acting. Pausing stops playback, stopping releases the player, and destroying restores
 * normal audio mode if the earpiece was chosen.
 */
package com.welvavo.wnwxqsdz.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvavo.wnwxqsdz.R;
import com.welvavo.wifi.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * 声波清灰
 */
public class QinghuiActivity extends AppCompatActivity implements
        View.OnClickListener {
    private ImageView dustImage;
    private Button startButton, speakerButton, earpieceButton;
    /**
     * Set in startCountdown and cleared in the countdown's onFinish; while true, every button
     * except back only shows a message.
     */
    private boolean running;
    /**
     * Created on first use in playSound and released and nulled in onStop, so a later playSound
     * builds a fresh player.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private CountDownTimer countDownTimer;
    /**
     * Starts false, so the volume check and playSound use the music stream until the earpiece
     * button is pressed.
     */
    private boolean earpieceMode;//当前是否是听筒模式

    private AssetManager assets;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_qinghui:
                finish();
                break;
            case R.id.start_qinghui_btn: //开始
                if (running) {
                    ToastUtils.show(QinghuiActivity.this, "正在清灰,请勿进行其他操作");
                    return;
                }
                //判断音量
                int maxVolume;
                int currentVolume;
                // The stream read here is the one playSound will use for the same mode.
                if (earpieceMode) {
                    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                } else {
                    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                // For example a volume of 10 out of 15 shows the dialog, and nothing plays until
                // its button is pressed; 15 out of 15 starts straight away.
                if (currentVolume < maxVolume) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setMessage("为达到最佳的清灰效果,请将音量设置为最大");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    alertDialog.cancel();
                                    playSound();
                                    startCountdown();
                                    startTremble(dustImage);
                                }
                            });
                    alertDialog.show();
                } else {
                    playSound();
                    startCountdown();
                    startTremble(dustImage);
                }
                break;
            case R.id.speaker_btn: //扬声器
                if (running) {
                    ToastUtils.show(QinghuiActivity.this, "正在清灰,请勿进行其他操作");
                    return;
                }
                setSpeakerRouting(true);
                earpieceMode = false;
                speakerButton
                        .setBackgroundResource(R.drawable.btn_sound_nofill);
                earpieceButton.setBackgroundResource(R.drawable.btn_sound_shape);
                speakerButton.setTextColor(getResources().getColor(R.color.white));
                earpieceButton.setTextColor(getResources().getColor(R.color.main_blue));
                break;
            case R.id.earpiece_btn://听筒
                if (running) {
                    ToastUtils.show(QinghuiActivity.this, "正在清灰,请勿进行其他操作");
                    return;
                }
                setSpeakerRouting(false);
                earpieceMode = true;
                speakerButton.setBackgroundResource(R.drawable.btn_sound_shape);
                earpieceButton
                        .setBackgroundResource(R.drawable.btn_sound_nofill);
                speakerButton.setTextColor(getResources().getColor(R.color.main_blue));
                earpieceButton.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qinghui);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        assets = getAssets();

        speakerButton = findViewById(R.id.speaker_btn);
        earpieceButton = findViewById(R.id.earpiece_btn);
        startButton = findViewById(R.id.start_qinghui_btn);
        dustImage = findViewById(R.id.dust_img);

        speakerButton.setOnClickListener(this);
        earpieceButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        findViewById(R.id.back_qinghui).setOnClickListener(this);
    }

    public void startTremble(View view) {
        // onFinish removes it with clearAnimation when the countdown ends.
        Animation shake = AnimationUtils.loadAnimation(this,  R.anim.tremble);
        view.startAnimation(shake);
    }

    //设置听筒和扬声器切换
    private void setSpeakerRouting(boolean speaker) {
        // The earpiece path puts the device into in-call mode and makes the volume keys control
        // the voice-call stream. The speaker path turns speakerphone on and puts the mode back to
        // normal.
        if (speaker) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setRouting(AudioManager.MODE_NORMAL,
                    AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }


    private void startCountdown() {
        running = true;
        // Ten seconds in total, with a tick each second to refresh the button label.
        countDownTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole-number division happens before Math.round, so 9,400 ms remaining shows as
                // 9 s.
                startButton
                        .setText("正在清灰  " + Math.round(millisUntilFinished / 1000) + " s");
            }

            @Override
            public void onFinish() {
                // The null check covers a player already released by onStop while the countdown
                // was still going.
                if (mediaPlayer != null) {  // 停止播放音频
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                }
                dustImage.clearAnimation();//震动动画停止

                running = false;
                startButton.setText("开始清灰");
                countDownTimer.cancel();
            }
        }.start();
    }

    private void playSound() { // 清灰标准的音源
        AssetFileDescriptor afd;
        try {
            // The asset is opened on every call, and its descriptor is closed once the player has
            // the data source.
            afd = assets.openFd("cleardust.mp3");
            if (mediaPlayer == null) { // 设置播放
                mediaPlayer = new MediaPlayer();
            }
            // reset returns a reused player to its idle state, which setDataSource requires.
            mediaPlayer.reset();// 重置媒体框架
            if (earpieceMode) {  // 如果是听筒模式
                // The stream type is set before prepare, so in earpiece mode the sound goes out on
                // the voice-call stream.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            // Looping keeps the sound going until the countdown, onPause or onStop ends it.
            mediaPlayer.setLooping(true); // 循环播放
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare is synchronous, so the file is read on the main thread before start.
            mediaPlayer.prepare(); // 准备播放
            mediaPlayer.start(); // 播放

        } catch (IOException e) {
            // An IOException is only logged; the caller still starts the countdown and animation,
            // so the timer runs without sound.
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback stops on pause but the countdown keeps going; its onFinish resets the button
        // and flag later.
        if (mediaPlayer != null) {  // 停止播放音频
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }

        MobclickAgent.onPause(this);

        MobclickAgent.onPageEnd("QinghuiActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("QinghuiActivity");
    }

    @Override
    public void onStop() {
        // 释放
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Leaving in earpiece mode gives the device its normal audio mode back.
        if (earpieceMode) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        // Cancelling stops further ticks and the onFinish call once the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
