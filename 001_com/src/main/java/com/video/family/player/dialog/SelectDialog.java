/*
 * Lets the user pick one option for a setting and stores the chosen index in preferences, under
 * the same key that picks the option list. setKey must run before show: it sets currentKey and
 * loads getOptions(key) into the adapter. show then reads the stored index, marks that item
 * selected and moves focus to its row. A click saves the new index and rebinds both the new and
 * the old row; the snap helper centres focused rows only after the first focus has been placed.
 */
package com.video.family.player.dialog;

import android.widget.effects.SmoothScrollRecyclerView;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.video.family.R;
import com.video.family.base.OnItemCheckListener;
import com.video.family.base.OnItemClickListener;
import com.video.family.player.adapter.MenuAdapter;
import com.video.family.snap.CenterSnapHelper;
import com.video.family.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog extends Dialog {

    private SmoothScrollRecyclerView list;
    private MenuAdapter optionAdapter;
    private CenterSnapHelper snapHelper;

    /**
     * Index of the currently selected option, kept so the old row can be redrawn when another one
     * is clicked.
     */
    private int selectedPosition;
    /**
     * Stays false until show() has focused the selected row, so focus changes before that do not
     * trigger snapping.
     */
    private boolean focused = false;
    private String currentKey = "";

    public SelectDialog(Context context) {
        super(context, R.style.exit_dialog);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_select, null);
        setContentView(view, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        list = view.findViewById(R.id.contentList);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        snapHelper = new CenterSnapHelper();
        snapHelper.attachToRecyclerView(list);
        optionAdapter = new MenuAdapter();
        optionAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, String s, int position) {
                // Example: with row 0 selected, clicking row 2 stores 2, redraws rows 2 and 0 (or
                // marks them changed if they are off-screen) and leaves selectedPosition at 2.
                PrefsHelper.putInt(view.getContext(), currentKey, position);
                optionAdapter.setSelectedValue(s);
                // A holder that is on screen is rebound in place; notifyItemChanged covers rows
                // that are not laid out.
                MenuAdapter.ItemViewHolder holder = (MenuAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(position);

                if (holder != null) {
                    optionAdapter.bindHolder(holder, position);
                } else {
                    optionAdapter.notifyItemChanged(position);
                }
                // Refresh the previously selected item as well
                if (selectedPosition >= 0) {
                    holder = (MenuAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(selectedPosition);
                    if (holder != null) {
                        optionAdapter.bindHolder(holder, selectedPosition);
                    } else {
                        optionAdapter.notifyItemChanged(selectedPosition);
                    }
                }
                selectedPosition = position;
            }
        });
        optionAdapter.setOnItemCheckListener(new OnItemCheckListener<String>() {
            @Override
            public void onItemCheck(View v, String s, int position, boolean hasFocus) {
                if (focused) {
                    snapHelper.snapToView(v);
                }
            }
        });
        list.setAdapter(optionAdapter);
    }

    public void setKey(String key) {
        currentKey = key;
        optionAdapter.setItems(getOptions(key));
    }

    @Override
    public void show() {
        focused = false;
        super.show();

        // The stored int indexes the adapter's items directly, so it must lie within the list
        // loaded by setKey.
        selectedPosition = PrefsHelper.getInt(getContext(), currentKey);
        optionAdapter.setSelectedValue((String) optionAdapter.getItems().get(selectedPosition));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null) {
            focused = true;
            holder.itemView.requestFocus();
        } else {
            // Wait until the list has laid out the selected item before focusing it
            list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(selectedPosition);
                    if (holder != null) {
                        // The listener removes itself only once the row exists, so it checks again
                        // on every layout pass until then.
                        list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        focused = true;
                        holder.itemView.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Returns a new list on each call: three labels for each of the two known keys, and an empty
     * list for any other key. The saved preference is a position, so the order here decides what
     * each stored value means.
     */
    public static List<String> getOptions(String key) {
        List<String> options = new ArrayList<>();
        if ("set_default_decode".equals(key)) {
            options.add("智能解码");
            options.add("系统解码");
            options.add("软件解码");
        } else if ("set_source_duration".equals(key)) {
            options.add("20秒");
            options.add("15秒");
            options.add("10秒");
        }

        return options;
    }
}
