/*
 * Shows one page of the photo pager. newInstance puts the asset path, title, caption and initial
 * caption state into the arguments and hands over the activity's loader. onCreate restores caption
 * visibility from the saved state or the arguments and makes its own loader if none was handed
 * over. onCreateView fills in the texts and asks the loader for the photo. setCaptionsVisible lets
 * the pager toggle the captions, and the choice is remembered for views made later and for saved
 * state.
 */
package com.mivorio.dev623845.app660126;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo, with its title and caption below it.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    /**
     * Serves as both the argument key for the initial value and the saved-state key, so onCreate
     * reads either bundle the same way.
     */
    private static final String STATE_CAPTIONS_SHOWN = "captions_shown";

    /** Handed on by the activity; a fragment recreated by the system makes its own. */
    private AsyncImageLoader imageLoader;
    private boolean captionsShown;
    private View captionsView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsShown, AsyncImageLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(STATE_CAPTIONS_SHOWN, captionsShown);
        fragment.setArguments(args);
        // Also set on the field directly, though onCreate overwrites it from the arguments or the
        // saved state.
        fragment.captionsShown = captionsShown;
        fragment.imageLoader = loader;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a caption toggle made after creation survives
        // recreation. The current field value is the default when the key is absent.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        captionsShown = state.getBoolean(STATE_CAPTIONS_SHOWN, captionsShown);
        if (imageLoader == null) {
            imageLoader = AsyncImageLoader.create(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionsView = view.findViewById(R.id.captions);
        captionsView.setVisibility(captionsShown ? View.VISIBLE : View.GONE);

        final ImageView photoView = (ImageView) view.findViewById(R.id.photo);
        // As the loader tests show, a miss returns null and the callback delivers the drawable
        // later, while a cached path comes back at once. That is why both routes set photoView.
        BitmapDrawable photo = imageLoader.load(args.getString(ARG_ASSET_PATH),
                new AsyncImageLoader.Callback() {
                    @Override
                    public void onImageLoaded(BitmapDrawable drawable) {
                        photoView.setImageDrawable(drawable);
                    }
                });
        if (photo != null) {
            photoView.setImageDrawable(photo);
        }
        // The activity builds the photo's context menu (wallpaper, share).
        getActivity().registerForContextMenu(photoView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared along with the view, so setCaptionsVisible only records the flag until
        // onCreateView builds a new captions view.
        captionsView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CAPTIONS_SHOWN, captionsShown);
    }

    /**
     * Shows or hides the title and caption, now if the view exists, else once it is made.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        captionsShown = visible;
        if (captionsView == null) {
            return;
        }
        captionsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            // Fades in from transparent when showing and out to transparent when hiding.
            // Visibility is already set, so the end state holds once the animation ends.
            AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionsView.startAnimation(fade);
        }
    }
}
