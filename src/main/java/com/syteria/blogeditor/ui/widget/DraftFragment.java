/*
 * Shows the stored drafts in a list and lets the user reopen or delete one. onActivityCreated
 * first sets up the host activity's title bar, then builds a DraftAdapter from DraftDB's short
 * infos. Tapping a row marks that draft as selected in DraftDB and finishes the activity with
 * RESULT_OK. A long press, or the adapter's delete control, opens a confirmation dialog that
 * removes the row through the adapter. Both setup methods look views up on the activity rather
 * than on the fragment's own view, so they need the activity's view hierarchy in place, which is
 * why they run from onActivityCreated.
 */
package com.syteria.blogeditor.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syteria.blogeditor.ui.R;
import com.syteria.blogeditor.ui.util.DraftDB;
import com.syteria.blogeditor.ui.util.DraftDBCache;
import com.syteria.runtime.utils.QZLog;
import com.qzonex.widget.QzoneAlertDialog;
import com.tencent.component.plugin.PluginFragment;

import java.util.List;

public class DraftFragment extends PluginFragment {
	private final String TAG = DraftFragment.class.getName();

	private Activity mActivity;

	private ListView mListView;
	private DraftAdapter mDraftAdapter;
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		initTitle();
		initContent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null root means the layout's own root layout parameters are not resolved against a
		// parent; the returned view is then added to the container by the fragment machinery.
		return inflater.inflate(R.layout.draft,null);
	}
	
	private void initTitle(){
		((TextView) mActivity.findViewById(R.id.bar_title)).setText("草稿");
		
		Button backBtn = mActivity.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		// The publish button is reused as a "new log" button that returns RESULT_OK without
		// selecting any draft; its listener is set, but the button is made invisible below, so it
		// takes no taps.
		Button newbtn = mActivity.findViewById(R.id.btn_publish);
		newbtn.setText("新日志");
		newbtn.setEnabled(true);
		newbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
			}
		});
		
		//新日志按钮默认隐藏
		newbtn.setVisibility(View.INVISIBLE);
	}

    /**
     * The position is captured when the dialog opens, so confirming removes whatever row is at
     * that index in the adapter; errors while building or showing the dialog are logged instead of
     * thrown.
     */
    private void showConfirmDialog(final int position) {
        try {
            QzoneAlertDialog.Builder builder = new QzoneAlertDialog.Builder(getActivity(),
            		getActivity().getApplicationContext());
            builder.setMessage("确定删除日志？");
            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	mDraftAdapter.removeData(position);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            QZLog.e(TAG, " showTipsDialog  error ");
        }
    }
	
	private void initContent() {
		mListView = mActivity.findViewById(R.id.listview);
		List<DraftDBCache> titles = DraftDB.getInstance().getShortInfos();
		mDraftAdapter = new DraftAdapter(mActivity, titles);
		mDraftAdapter.setDeleteListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The clicked view's tag must hold an Integer row position, or the cast throws.
				showConfirmDialog((Integer)v.getTag());
			}
		});
		mListView.setAdapter(mDraftAdapter);
		// Giving the list focus before its rows' children keeps focusable children such as the
		// delete control from taking focus away from row selection.
		mListView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 选中草稿后返回编辑页
				DraftDBCache cache = (DraftDBCache) mDraftAdapter.getItem(position);
				// Drafts are identified in DraftDB by their creation time.
				DraftDB.getInstance().selectBlog(cache.mCreateTime);
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				showConfirmDialog(position);
				// Consumed, so the list sends no item click after it.
				return true;
			}
		});
		mDraftAdapter.notifyDataSetChanged();
	}
}
