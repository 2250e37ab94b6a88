/*
 * Shows a list of instant messages in a pull-to-refresh list, under a title bar with a back action
 * and a clear-history action that asks for confirmation first. initView builds the title, adapter
 * and refresh listeners, then creates the presenter, initializes it with a fixed id and attaches
 * this activity as its view. initData asks that presenter for the first page. The presenter
 * reports back through loadHistoryMsg, showRetry, hideRetry and loadAllResources, which update the
 * list, the empty state and the refresh layout. All view lookups go through findCachedViewById,
 * which fills viewCache.
 */
package com.bribemex.kisslive.ui.activity;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.interfaces.Layout;
import com.bribemex.kisslive.eventbus.EventJoinRoom;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.presenter.PresenterSocialMessage;
import com.bribemex.kisslive.presenter.view.ViewSocialMessage;
import com.bribemex.kisslive.ui.adapter.MessageAdapter;
import com.bribemex.kisslive.ui.activity.base.BaseActivity;
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder;
import com.bribemex.kisslive.ui.view.TitleView;
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog;
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Layout(2131558492)
@Metadata
public final class SocialMessageActivity extends BaseActivity implements ViewSocialMessage {
    /**
     * Created only in initView and null-checked at every use, so refresh or load callbacks that
     * arrive before initView do nothing.
     */
    private PresenterSocialMessage presenter;
    private MessageAdapter adapter;
    /**
     * Keyed by view id; findCachedViewById adds entries for views it finds and nothing here
     * removes them.
     */
    @NotNull
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    protected void initView() {
        setupSystemBar();
        ((SystemBarPlaceHolder) findCachedViewById(R.id.systembar)).initHeight();
        TitleView titleView = (TitleView) findCachedViewById(R.id.titleview);
        titleView.setTitle(getString(2131886990));
        titleView.setLeftIcon(2131689886);
        titleView.setOnBackClick(new FinishAction());
        String clear = getString(2131886251);
        titleView.setRightAction(clear, new ClearAction());

        // The list starts empty; rows arrive only through loadHistoryMsg.
        ArrayList<IMMessage> messages = new ArrayList<>();
        adapter = new MessageAdapter(messages);
        // Each tap reads the message at the tapped position from the adapter's current data, then
        // routes on the message's remote extension map.
        adapter.setOnItemClickListener((quickAdapter, itemView, position) -> {
            IMMessage msg = (IMMessage) adapter.getData().get(position);
            if (msg != null) {
                // The constant is on the left of equals, so a missing or non-"1" msgType falls to
                // the room branch. For example, msgType "2" with roomId "r1" and userId "u1" posts
                // a join-room event, while msgType "1" with userId "u1" opens that profile.
                Object msgType = msg.getRemoteExtension().get("msgType");
                if ("1".equals(msgType)) {
                    String userId = (String) msg.getRemoteExtension().get("userId");
                    if (userId != null) {
                        Navigator.navToProfile(mContext, userId);
                    }
                } else {
                    String roomId = (String) msg.getRemoteExtension().get("roomId");
                    if (roomId != null) {
                        String uid = (String) msg.getRemoteExtension().get("userId");
                        if (uid != null) {
                            // Posts the event only when both the room id and the user id are
                            // present; otherwise the tap does nothing.
                            EventBus.getDefault().post(new EventJoinRoom(roomId, uid, ""));
                        }
                    }
                }
            }
        });
        ((RecyclerView) findCachedViewById(R.id.recyclerview)).setLayoutManager(new LinearLayoutManager(this));
        ((SmartRefreshLayout) findCachedViewById(R.id.refreshlayout)).setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NotNull RefreshLayout refreshLayout) {
                // Pull-down calls the presenter's onRefresh, and the results come back through
                // loadHistoryMsg.
                PresenterSocialMessage messagePresenter = presenter;
                if (messagePresenter != null) {
                    messagePresenter.onRefresh();
                }
            }

            @Override
            public void onLoadMore(@NotNull RefreshLayout refreshLayout) {
                // Pull-up calls the same loadData that initData uses for the first page.
                PresenterSocialMessage messagePresenter = presenter;
                if (messagePresenter != null) {
                    messagePresenter.loadData();
                }
            }
        });

        ((RecyclerView) findCachedViewById(R.id.recyclerview)).setAdapter(adapter);

        // initMessage runs before attachToView, so the presenter is set up before it gets a view
        // to report to.
        presenter = new PresenterSocialMessage();
        if (presenter != null) {
            presenter.initMessage("10009904");
        }
        if (presenter != null) {
            presenter.attachToView(this);
        }
    }

    @Override
    protected void initData() {
        // If initView has not created the presenter yet, this loads nothing.
        if (presenter != null) {
            presenter.loadData();
        }
    }

    private final class FinishAction extends Lambda<Unit> implements Function0<Unit> {
        FinishAction() {
            super(0);
        }

        @Override // Function0
        public Unit invoke() {
            SocialMessageActivity.this.finishActivity();
            return Unit.INSTANCE;
        }
    }

    private final class ClearAction extends Lambda<Unit> implements Function0<Unit> {
        ClearAction() {
            super(0);
        }

        @Override // Function0
        public Unit invoke() {
            showClearConfirm();
            return Unit.INSTANCE;
        }
    }

    /**
     * The confirm callback fetches the presenter through getPresenter when it fires and asks it to
     * clear the history. The dialog is shown with the tag "clear".
     */
    private void showClearConfirm() {
        DialogProvider.showCommonDialog(getString(2131886254),
                getString(2131886308),
                getString(2131886223), new CommonDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        PresenterSocialMessage messagePresenter = getPresenter();
                        if (messagePresenter != null) {
                            messagePresenter.clearHistory();
                        }
                    }
                })
                .show(getSupportFragmentManager(), "clear", this);
    }

    @Override
    public void loadHistoryMsg(@NotNull List<? extends IMMessage> list, boolean refresh) {
        // refresh picks the first-page path or the append path. Each path finishes its own
        // refresh-layout state, and notifyDataSetChanged() runs after either one.
        if(refresh){
            // Replaces the whole list with the first page.
            if (adapter != null) adapter.setNewData((List<IMMessage>) list);
            SmartRefreshLayout refreshLayout =
                    ((SmartRefreshLayout) findCachedViewById(R.id.refreshlayout));
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        }else {
            // Appends the page after the rows already loaded.
            if (adapter != null) adapter.addData(list);
            SmartRefreshLayout refreshLayout =
                    ((SmartRefreshLayout) findCachedViewById(R.id.refreshlayout));
            if (refreshLayout != null) {
                refreshLayout.finishLoadMore();
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void hideRetry() {
        ((ConstraintLayout) findCachedViewById(R.id.cl_empty)).setVisibility(View.GONE);
        if (findCachedViewById(R.id.recyclerview) != null)
            findCachedViewById(R.id.recyclerview).setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetry() {
        ((ConstraintLayout) findCachedViewById(R.id.cl_empty)).setVisibility(View.VISIBLE);
        // The empty state also ends the refresh layout, as the refresh branch of loadHistoryMsg
        // does.
        SmartRefreshLayout refreshLayout =
                ((SmartRefreshLayout) findCachedViewById(R.id.refreshlayout));
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        if (findCachedViewById(R.id.recyclerview) != null)
            findCachedViewById(R.id.recyclerview).setVisibility(View.GONE);
    }

    /**
     * Used by the clear-confirmation callback to reach the presenter.
     */
    public final PresenterSocialMessage getPresenter() {
        return this.presenter;
    }

    /**
     * Adds nothing to the superclass behavior.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Closes whichever header or footer is open, ending a refresh or load-more animation without
     * changing the list data.
     */
    @Override
    public void loadAllResources() {
        SmartRefreshLayout refreshLayout =
                ((SmartRefreshLayout) findCachedViewById(R.id.refreshlayout));
        if (refreshLayout != null) {
            refreshLayout.closeHeaderOrFooter();
        }
    }

    /**
     * Tells the presenter to release its work; the field keeps its reference afterwards.
     */
    protected void releasePresenter() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    // Looks up a view by id once and keeps it for later calls.
    @Nullable
    public View findCachedViewById(int id) {
        // For example, the first call for R.id.titleview calls findViewById and stores the result,
        // and later calls return the stored view. A null result is not stored, so an id with no
        // view is searched again on every call.
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

}
