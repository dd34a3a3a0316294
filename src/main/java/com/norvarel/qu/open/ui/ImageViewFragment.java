/*
 * Shows one image from a URL in a zoomable PhotoView, with a loading panel and a download-failure
 * panel. The URL travels in the fragment's arguments and is read in onAttach. After the views are
 * looked up in onViewCreated, display is posted to the image view. Loading therefore starts only
 * once the view's queued message runs, and the load callbacks switch which panel is visible.
 */
package com.norvarel.qu.open.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvarel.qu.open.R;
import com.norvarel.qukan.ui.imageloader.options.ImageLoadCallback;
import com.norvarel.qukan.ui.photoview.PhotoView;

public class ImageViewFragment extends Fragment {
    private PhotoView imageView;
    private String imageUrl;
    private View rootView;
    private LinearLayout mLLDownloadFail,llConductanceRoot,mLlLoading;


    /**
     * The URL is kept in the arguments, so a fragment the system recreates still has it.
     */
    public static ImageViewFragment createPhotoFragment(String path) {
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString("image_url", path);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arguments written by createPhotoFragment are restored with the fragment, so the URL
        // is available here before any view is created.
        imageUrl = getArguments().getString("image_url");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.q_fragment_photo_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the view returned by onCreateView, the same one passed in as view.
        imageView = (PhotoView) rootView.findViewById(R.id.photoIm);
        mLLDownloadFail = (LinearLayout) rootView.findViewById(R.id.ll_download_fail);
        mLlLoading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
        // Posting defers display until the image view has been attached and its message queue
        // runs.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                display();
            }
        });
    }

    /**
     * Each call first shows loading and hides failure, so a repeated call resets the panels.
     * Success then hides both panels; failure swaps loading for the failure panel.
     */
    final void display() {
        mLlLoading.setVisibility(View.VISIBLE);
        mLLDownloadFail.setVisibility(View.GONE);

        ImageLoadCallback imageLoadCallback = new ImageLoadCallback() {
            @Override
            public void onSuccess() {
                mLlLoading.setVisibility(View.GONE);
                mLLDownloadFail.setVisibility(View.GONE);

            }

            @Override
            public void onFailed(String message) {
                mLlLoading.setVisibility(View.GONE);
                mLLDownloadFail.setVisibility(View.VISIBLE);
            }
        };
        // setImageLoadListener returns the view, which lets setImage chain. The listener is set
        // first so that this load's callbacks reach it.
        imageView.setImageLoadListener(imageLoadCallback)
                .setImage(imageUrl);
    }
}
