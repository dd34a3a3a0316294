/*
 * Checks the lifecycle wiring of the MVP base classes using a presenter that records its calls.
 * The activity base and the fragment base each create their presenter, attach themselves as its
 * view, and detach it when destroyed. The fragment is added to the activity, so one destroy of the
 * activity covers both bases.
 */
package com.norvarel.framework.common.mvp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norvarel.framework.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MvpBaseTest {

    /**
     * Each override calls super first, so the base presenter's own attach and detach logic still
     * runs while the flags record the call.
     */
    static class RecordingPresenter extends MvpPresenter<MvpView> {
        MvpView attached;
        boolean viewCreated;
        boolean detached;

        @Override public void attachView(MvpView view) {
            super.attachView(view);
            attached = view;
        }

        @Override public void detachView() {
            super.detachView();
            detached = true;
        }

        /**
         * The assertions expect this only for the fragment, once its layout is inflated.
         */
        @Override public void onViewCreated() {
            viewCreated = true;
        }
    }

    public static class SampleActivity extends MvpBaseActivity<RecordingPresenter> {
        @Override protected RecordingPresenter createPresenter() {
            return new RecordingPresenter();
        }
    }

    public static class SampleFragment extends MvpBaseFragment<RecordingPresenter> {
        @Override protected int getLayoutId() {
            // The fragment base inflates this layout, which makes getView non-null.
            return R.layout.fu_inc_top_icon;
        }

        @Override protected RecordingPresenter createPresenter() {
            return new RecordingPresenter();
        }
    }

    @Test
    public void theBasesAttachTheirPresenterOnCreateAndDetachItOnDestroy() {
        ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class).setup();
        SampleActivity activity = controller.get();
        SampleFragment fragment = new SampleFragment();
        // commitNow runs the transaction at once, so the fragment's view and presenter exist
        // before the assertions.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertSame(activity, activity.presenter.attached);
        assertSame(fragment, fragment.presenter.attached);
        assertTrue(fragment.presenter.viewCreated);
        assertNotNull(fragment.getView());

        // Destroying the activity also destroys its attached fragment, which is why one call
        // covers both detach checks.
        controller.destroy();
        assertTrue(activity.presenter.detached);
        assertTrue(fragment.presenter.detached);
    }
}
