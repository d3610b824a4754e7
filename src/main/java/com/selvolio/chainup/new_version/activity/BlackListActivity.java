/*
 * Shows the user's black list in a RecyclerView and lets them take people off it. onCreate sets
 * the layout, wires the list and its long-press handler, then loadBlackList fetches the list on an
 * io thread and delivers it on the main thread. The fetched list becomes the relationships field,
 * which the adapter displays. A long press opens a confirm dialog. Confirming calls unblockUser,
 * and when the server accepts, removeRelationship drops the row and refreshes the adapter.
 */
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
    /**
     * Single static instance, so callers open this screen through companion.start(context).
     */
    public static final Companion companion = new Companion();
    /**
     * Created lazily by getCachedView and keyed by view id.
     */
    private HashMap<Integer, View> viewCache;
    private BlackListAdapter adapter = new BlackListAdapter(new ArrayList<>());
    /**
     * Holds the rows the adapter shows. It is replaced wholesale by setRelationships after each
     * load, so positions in it match adapter positions.
     */
    private ArrayList<BlackListData.Relationship> relationships = new ArrayList<>();

    private final void loadBlackList() {
        // Both result handlers below close this dialog, so it never stays open after a response or
        // an error.
        showLoadingDialog(null);
        ApiService.getInstance().getBlackList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<BlackListData>() {
            @Override
            public void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
                BlackListActivity.this.closeLoadingDialog();
                ResultToastUtil.showToast(false, msg);
            }

            @Override
            public void onHandleSuccess(BlackListData t) {
                BlackListActivity.this.closeLoadingDialog();
                // A null response or a null list both become an empty list. The adapter then shows
                // its empty view instead of failing on null.
                ArrayList<BlackListData.Relationship> relationshipList = t == null ? null : t.getRelationshipList();
                if (relationshipList == null) {
                    relationshipList = new ArrayList<>();
                }
                BlackListActivity.this.setRelationships(relationshipList);
                // The adapter gets the same list instance as the field, so later removals on the
                // field change what it shows.
                BlackListActivity.this.getAdapter().setNewData(BlackListActivity.this.getRelationships());
            }
        });
    }

    // Looks up views by id once and caches them
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        // A null lookup result is stored as null, so it misses again and findViewById repeats on
        // the next call rather than caching the failure.
        if (view == null) {
            View found = findViewById(id);
            this.viewCache.put(id, found);
            return found;
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initBase(this);
        initRecyclerView();
        loadBlackList();
    }

    public final BlackListAdapter getAdapter() {
        return this.adapter;
    }

    public final ArrayList<BlackListData.Relationship> getRelationships() {
        return this.relationships;
    }

    /**
     * Each step fetches the list through the cache, so only the first call does a findViewById. If
     * the layout lacks the view, every step is skipped.
     */
    public final void initRecyclerView() {
        int listId = ViewIds.rv;
        RecyclerView recyclerView = (RecyclerView) getCachedView(listId);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        }
        recyclerView = (RecyclerView) getCachedView(listId);
        if (recyclerView != null) {
            recyclerView.setAdapter(this.adapter);
        }
        recyclerView = (RecyclerView) getCachedView(listId);
        if (recyclerView != null) {
            // Binding comes before setEmptyView, which inflates its layout into the bound
            // RecyclerView.
            this.adapter.bindToRecyclerView(recyclerView);
            this.adapter.setEmptyView(R.layout.ly_empty_withdraw_address);
            // Long press asks for confirmation before removing the user from the black list
            this.adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public final boolean onItemLongClick(BaseQuickAdapter quickAdapter, View view, final int position) {
                    // The row itself is kept: a removal answered while the dialog is open shifts
                    // the positions.
                    final BlackListData.Relationship row = BlackListActivity.this.getRelationships().get(position);
                    Context context = BlackListActivity.this.getActivityContext();
                    String message = BlackListActivity.this.getString(R.string.common_tip_removeBlackList);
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
                    String confirmText = BlackListActivity.this.getString(R.string.common_text_btnConfirm);
                    String cancelText = BlackListActivity.this.getString(R.string.common_action_thinkAgain);
                    // Only the confirm button runs the callback. Choosing the cancel button leaves
                    // the list untouched.
                    DialogHelper.showConfirmDialog(context, message, confirmCallback, "", confirmText, cancelText);
                    // Returning true marks the long press as consumed.
                    return true;
                }
            });
        }
    }

    /**
     * Removes by index, so the position must be in range. Callers pass an index just found by
     * indexOf and checked to be non-negative. For example, with three rows, removing index 1
     * leaves the former index 2 at 1. setNewData then redraws from the updated list.
     */
    public final void removeRelationship(int position) {
        this.relationships.remove(position);
        this.adapter.setNewData(this.relationships);
    }

    /**
     * Only the field changes. The adapter keeps showing its old list until setNewData is called
     * with this one, as loadBlackList does right after.
     */
    public final void setRelationships(ArrayList<BlackListData.Relationship> relationships) {
        this.relationships = relationships;
    }

    public final void unblockUser(String otherUid, final int position) {
        // The user id must be a decimal string within int range. Otherwise parseInt throws and no
        // request is sent. The row is kept itself: a removal answered meanwhile shifts the indexes.
        final BlackListData.Relationship row = this.relationships.get(position);
        ApiService.getInstance().removeFromBlackList(Integer.parseInt(otherUid)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<Object>() {
            @Override
            public void onHandleError(int code, String msg) {
                super.onHandleError(code, msg);
                // The toast shows the server's message. The row and the adapter are left as they
                // were.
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

        /**
         * Opens this screen from the given context with no extras; everything it shows is fetched
         * in onCreate.
         */
        public final void start(Context context) {
            context.startActivity(new Intent(context, BlackListActivity.class));
        }
    }
}
