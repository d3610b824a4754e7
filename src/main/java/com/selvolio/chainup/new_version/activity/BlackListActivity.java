package com.selvolio.chainup.new_version.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.ViewIds;
import com.selvolio.chainup.api.ApiService;
import com.selvolio.chainup.net.retrofit.ApiObserver;
import com.selvolio.chainup.new_version.bean.BlackListData;
import com.selvolio.chainup.ui.adapter.BlackListAdapter;
import com.selvolio.chainup.ui.dialog.DialogHelper.ConfirmCallback;
import com.selvolio.chainup.ui.dialog.DialogHelper;
import com.selvolio.chainup.util.ResultToastUtil;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;

public final class BlackListActivity extends NewBaseActivity {
    public static final Companion companion = new Companion();
    private HashMap viewCache;
    private BlackListAdapter adapter = new BlackListAdapter(new ArrayList<>());
    private ArrayList<BlackListData.Relationship> relationships = new ArrayList<>();

    private final void loadBlackList() {
        showLoadingDialog(null);
        ApiService.getInstance().getBlackList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<BlackListData>() {
            @Override
            public void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
                // The loading dialog is closed on both the error and success paths, so it never
                // stays open after a response.
                BlackListActivity.this.closeLoadingDialog();
                ResultToastUtil.showToast(false, msg);
            }

            @Override
            public void onHandleSuccess(BlackListData t) {
                BlackListActivity.this.closeLoadingDialog();
                BlackListActivity blackListActivity = BlackListActivity.this;
                // A null response or a null list both become an empty list, so the list screen
                // always gets a non-null list.
                ArrayList<BlackListData.Relationship> relationshipList = t == null ? null : t.getRelationshipList();
                if (relationshipList == null) {
                    relationshipList = new ArrayList<>();
                }
                blackListActivity.setRelationships(relationshipList);
                BlackListActivity.this.getAdapter().setNewData(BlackListActivity.this.getRelationships());
            }
        });
    }

    // Looks up views by id once and caches them
    public View getCachedView(int view_stub_container) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view2 = (View) this.viewCache.get(view_stub_container);
        // A view id missing from the layout is stored as null, so it is looked up again on every
        // call.
        if (view2 == null) {
            View findViewById = findViewById(view_stub_container);
            this.viewCache.put(view_stub_container, findViewById);
            return findViewById;
        }
        return view2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initBase(this);
        // The list view is set up before loading starts, so results always land in an already
        // attached list.
        initRecyclerView();
        loadBlackList();
    }

    public final BlackListAdapter getAdapter() {
        return this.adapter;
    }

    public final ArrayList<BlackListData.Relationship> getRelationships() {
        return this.relationships;
    }

    public final void initRecyclerView() {
        int rv = ViewIds.rv;
        RecyclerView rv0 = (RecyclerView) getCachedView(rv);
        if (rv0 != null) {
            rv0.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        }
        RecyclerView rv1 = (RecyclerView) getCachedView(rv);
        if (rv1 != null) {
            rv1.setAdapter(this.adapter);
        }
        BaseQuickAdapter<?, ?> bVar = this.adapter;
        RecyclerView rv2 = (RecyclerView) getCachedView(rv);
        if (rv2 != null) {
            bVar.bindToRecyclerView(rv2);
            this.adapter.setEmptyView(R.layout.ly_empty_withdraw_address);
            // Long press asks for confirmation before removing the user from the black list
            this.adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(BaseQuickAdapter bVar2, View view, final int position) {
                    // The row itself is kept: a removal answered while the dialog is open shifts
                    // the positions.
                    final BlackListData.Relationship row = BlackListActivity.this.getRelationships().get(position);
                    DialogHelper dialogHelper = DialogHelper.INSTANCE;
                    Context context = BlackListActivity.this.getActivityContext();
                    String string = BlackListActivity.this.getString(R.string.common_tip_removeBlackList);
                    ConfirmCallback confirmCallback = new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // The row is looked up again only now, after confirmation; one already
                            // taken off the list needs nothing more.
                            int index = BlackListActivity.this.getRelationships().indexOf(row);
                            if (index >= 0) {
                                BlackListActivity.this.unblockUser(row.getUserId(), index);
                            }
                        }
                    };
                    String string2 = BlackListActivity.this.getString(R.string.common_text_btnConfirm);
                    String string3 = BlackListActivity.this.getString(R.string.common_action_thinkAgain);
                    DialogHelper.showConfirmDialog(context, string, confirmCallback, "", string2, string3);
                    return true;
                }
            });
        }
    }

    public final void removeRelationship(int position) {
        // This must stay the same list instance the adapter was given, because the adapter is
        // handed it again right after the removal.
        this.relationships.remove(position);
        this.adapter.setNewData(this.relationships);
    }

    public final void setRelationships(ArrayList<BlackListData.Relationship> arrayList) {
        this.relationships = arrayList;
    }

    public final void unblockUser(String otherUid, final int position) {
        // The user id must be a decimal string within int range. Otherwise parseInt throws and no
        // request is sent. The row is kept itself: a removal answered meanwhile shifts the indexes.
        final BlackListData.Relationship row = this.relationships.get(position);
        ApiService.getInstance().removeFromBlackList(Integer.parseInt(otherUid)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Object>() {
            @Override
            public void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
                ResultToastUtil.showToast(false, msg);
            }

            @Override
            public void onHandleSuccess(Object t) {
                // The row is removed where it is now, once the server accepts (a second confirm of
                // the same row finds it gone). On error the row stays and the message is shown.
                int index = BlackListActivity.this.relationships.indexOf(row);
                if (index >= 0) {
                    BlackListActivity.this.removeRelationship(index);
                }
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context) {
            // No extras are passed; the screen always loads the full list itself.
            context.startActivity(new Intent(context, BlackListActivity.class));
        }
    }
}
