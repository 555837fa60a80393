/*
 * Radio tab whose play button passes the stream URL from the resources to the host activity, and
 * whose progress bar follows the player's loudness. The host drives the rest: replaceAssets sets
 * the button's icon and opacity, and startAudioVisualizer attaches a Visualizer to the player's
 * audio session. That Visualizer is released when a new session replaces it and when the fragment
 * is destroyed.
 */
package com.rentazo.carnavaldebarranquilla.fragments;

import android.content.Context;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.rentazo.carnavaldebarranquilla.R;

/**
 * The radio tab: its button asks the host to play or pause the station, and a bar shows the
 * level of what the player's audio session is playing.
 */
public class RadioFragment extends Fragment {

    public interface ListenerFragmentRadio {
        void pressedPlay(String streamingUrl);
    }

    private ListenerFragmentRadio mListener;
    private ImageView mPlayButton;
    private ProgressBar mLevel;
    private Visualizer mVisualizer;

    /** Its callers pass two empty strings, which it does not need. */
    public static RadioFragment newInstance(String param1, String param2) {
        return new RadioFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ListenerFragmentRadio; any other context makes this
        // cast throw ClassCastException.
        mListener = (ListenerFragmentRadio) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        mPlayButton = view.findViewById(R.id.btn_play);
        mLevel = view.findViewById(R.id.visualizer);
        mPlayButton.setOnClickListener(v -> mListener.pressedPlay(getString(R.string.radio_stream_url)));
        return view;
    }

    /**
     * mPlayButton is set in onCreateView, so calling this before the view exists throws
     * NullPointerException.
     */
    public void replaceAssets(int icon, float alpha) {
        mPlayButton.setImageResource(icon);
        mPlayButton.setAlpha(alpha);
    }

    /**
     * Follows the given audio session: each captured waveform sets the bar to its peak.
     */
    public void startAudioVisualizer(int audioSessionId) {
        // Releasing the previous Visualizer first stops an old session from still being captured
        // alongside the new one.
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        mVisualizer = new Visualizer(audioSessionId);
        // Each capture holds 256 bytes, so every callback scans 256 samples.
        mVisualizer.setCaptureSize(256);
        // This is registered at half the maximum capture rate, with waveform capture on and FFT
        // off, so only onWaveFormDataCapture does any work.
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                int peak = 0;
                for (byte b : waveform) {
                    // Waveform bytes are unsigned 8-bit samples centred on 128. A byte of 0xFF
                    // gives 255 - 128 = 127 and 0x00 gives 128, so peak runs from 0 for silence up
                    // to 128.
                    peak = Math.max(peak, Math.abs((b & 0xFF) - 128));
                }
                mLevel.setProgress(peak);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        mVisualizer.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        super.onDestroy();
    }
}
