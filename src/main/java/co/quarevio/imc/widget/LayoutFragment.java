package co.quarevio.imc.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.imc.App;

/**
 * A pager page built from one layout. onInflated binds the inflated layout; onSelected runs when
 * the page is selected, and onShowed when it becomes the visible page and its view exists.
 */
public abstract class LayoutFragment extends Fragment {

    private final Runnable mShowedAction = new Runnable() {
        @Override
        public void run() {
            onShowed();
        }
    };

    private OnShowedCallback mOnShowedCallback = new OnShowedCallback(mShowedAction);

    public abstract int getLayoutId();

    public abstract int getPageTitleId();

    public abstract int getIconResId();

    public abstract void onInflated(ViewGroup container, ViewGroup layout);

    public void onSelected() {
    }

    public void onShowed() {
    }

    /**
     * Read from the application's resources, so it works before the page is attached.
     */
    public String getPageTitle() {
        return App.getInstance().getString(getPageTitleId());
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public String getFragmentId() {
        return getClass().getName();
    }

    public boolean isFilled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        onInflated(container, layout);
        mOnShowedCallback.markAsReady();
        if (getUserVisibleHint()) {
            mOnShowedCallback.run();
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOnShowedCallback = new OnShowedCallback(mShowedAction);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mOnShowedCallback.isReady()) {
            mOnShowedCallback.run();
        }
    }
}
