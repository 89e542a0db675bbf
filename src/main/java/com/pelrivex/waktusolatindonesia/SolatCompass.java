/*
 * Drives an on-screen compass and qibla arrow from the accelerometer and magnetometer. After start
 * registers this listener, each sensor event smooths that sensor's three-axis reading and builds a
 * rotation matrix from both smoothed vectors. It derives a heading in degrees, then animates the
 * north arrow and the qibla arrow and updates the heading text. The qibla arrow uses the heading
 * plus offsetKiblatAzimuth, and the phone vibrates briefly when the whole-degree heading first
 * matches 360 minus the offset. stop unregisters the listener, and the public arrow views are
 * skipped while they are null.
 */
package com.pelrivex.waktusolatindonesia;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

public class SolatCompass implements SensorEventListener {
    private static final String TAG = "Compass";
    /**
     * Smoothing weight kept for the previous reading, so each new sample contributes only 3%: a
     * stored 0 and a sample of 10 give 0.3.
     */
    private static final float ALPHA = 0.97f;

    private SensorManager sensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];

    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    /**
     * Latest heading in degrees, from 0 up to but not including 360, written by onSensorChanged.
     */
    private float azimuth = 0.0f;
    /**
     * Angle the north arrow was last animated to, used as the start of the next rotation so that
     * successive animations join up.
     */
    private float currentAzimuth = 0;
    /**
     * Last heading plus offset given to the qibla arrow; the next animation starts from its
     * negative.
     */
    public float currentKiblatAzimuth = 0;
    public float offsetKiblatAzimuth = 0;
    /**
     * Timestamp of the previous lowPass call, truncated to a long.
     */
    private long SensorSendTime;
    private boolean mDoVibrate;
    private Vibrator mVibrator;
    private boolean isSensorWorking = false;


    private Context ctx;


    private boolean mQiblahFocused = false;
    public ImageView arrowView = null;
    public ImageView arrowKiblatView = null;
    private TextView tv;

    DecimalFormat df = new DecimalFormat("###.#");
    public SolatCompass(Context context, float currentKiblatAzimuth, float offsetKiblatAzimuth, TextView tv) {

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.currentKiblatAzimuth = currentKiblatAzimuth;
        this.offsetKiblatAzimuth = offsetKiblatAzimuth;
        this.mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.tv = tv;
        this.ctx = context;



    }

    public void start() {
        sensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Rotates the north arrow from the previous heading to the new one by negative angles, so the
     * arrow turns against the phone and keeps pointing north; fillAfter keeps the final rotation
     * after the 500 ms animation ends.
     */
    private void adjustArrow() {
        if (arrowView == null) {
            return;
        }

        Animation an = new RotateAnimation(-currentAzimuth, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        currentAzimuth = azimuth;

        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);

        arrowView.startAnimation(an);
    }

    private void adjustArrowKiblat() {
        if (arrowKiblatView == null) {
            return;
        }

        // Uses the same rotation scheme as adjustArrow, shifted by the offset: a heading of 10 and
        // an offset of 20 turn the arrow to -30.
        Animation an = new RotateAnimation(-currentKiblatAzimuth, -azimuth-offsetKiblatAzimuth,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        currentKiblatAzimuth = azimuth + offsetKiblatAzimuth;

        an.setDuration(500);
        an.setRepeatCount(0);
        an.setFillAfter(true);

        arrowKiblatView.startAnimation(an);
        //vibrate phone here as well
        int kiblatAzimuth = 360 - (int) offsetKiblatAzimuth;
        int shownAzimuth = (int) azimuth;
        tv.setText(shownAzimuth + "\u00B0");

        if (kiblatAzimuth==shownAzimuth) {
            // Vibrates once per entry into focus. mDoVibrate is set on each reading off the match and
            // starts false, so a first heading that already matches does not vibrate.
            if (!mQiblahFocused) {//just got focus
                arrowKiblatView.setImageState(new int[] { android.R.attr.state_focused }, true);
                mQiblahFocused = true;
                //must be here. put a private boolean in this class to avoid too much call on mVibrator.vibrate.
                if (mDoVibrate) {
                    mVibrator.vibrate(30);
                    mDoVibrate = false;
                }
            }
        }else {
            mDoVibrate = true;
            mQiblahFocused = false;
            arrowKiblatView.setImageState(new int[] { },true);
        }


    }

    /**
     * Reports whether the device lists at least one sensor of each type; the result is also kept
     * in isSensorWorking.
     */
    public boolean isSensorAvailable(){
        if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0 &&
                sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0){
            isSensorWorking = true;
        }else{
            isSensorWorking = false;
        }
        return isSensorWorking;


    }


    public double lowPass( double a, double b, double timeSend )     //weights a and b by the time elapsed since the last call
    {
        double fAlpha;
        // Treats timestamps as milliseconds: 1000 ms since the last call gives dt of 1 s and
        // fAlpha of 0.5, so a and b weigh equally, and longer gaps push the result toward a. On
        // the first call SensorSendTime is 0, so a large timeSend gives fAlpha close to 1.
        double dt = timeSend - SensorSendTime;
        Log.d("TIMESEND" , dt+"");
       SensorSendTime = (long)timeSend;
        dt=dt/1000.0;
       fAlpha = dt/(dt+1.0);

        return  a * fAlpha + (1 - fAlpha) * b;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // smooth sensor data changes



        synchronized (this) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                mLastAccelerometer[0] =
                        ALPHA * mLastAccelerometer[0] + (1 - ALPHA)
                                * sensorEvent.values[0];
                mLastAccelerometer[1] =
                        ALPHA * mLastAccelerometer[1] + (1 - ALPHA)
                                * sensorEvent.values[1];
                mLastAccelerometer[2] =
                        ALPHA * mLastAccelerometer[2] + (1 - ALPHA)
                                * sensorEvent.values[2];


            }

            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                mLastMagnetometer[0] =
                       ALPHA * mLastMagnetometer[0] + (1 - ALPHA)
                                * sensorEvent.values[0];
                mLastMagnetometer[1] =
                       ALPHA * mLastMagnetometer[1] + (1 - ALPHA)
                                * sensorEvent.values[1];
                mLastMagnetometer[2] =
                       ALPHA * mLastMagnetometer[2] + (1 - ALPHA)
                                * sensorEvent.values[2];


            }

            // The rotation matrix is recomputed on each event of either type, using the newest
            // smoothed value of the other sensor. While the arrays still hold their initial zeros,
            // getRotationMatrix can return false and nothing is drawn.
            float[] R = new float[9];
            float[] I = new float[9];
            if (SensorManager.getRotationMatrix(R, I, mLastAccelerometer, mLastMagnetometer)) {

                // orientation contains azimuth, pitch and roll
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimuth = (float) Math.toDegrees(orientation[0]);
                // After conversion the azimuth lies between -180 and 180 degrees; adding 360 and
                // taking the remainder maps it to 0 up to 360, so -90 becomes 270.
                azimuth = (azimuth + 360) % 360;

                adjustArrow();
                adjustArrowKiblat();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


}
