/*
 * Base fragment for the blog editor: it holds account and draft state and offers shared dialogs
 * and helpers, while writeEditorText, saveDraft, setPublishStatus, fixTitleContent and
 * onSoftKeyboardShown are empty hooks for subclasses to fill. onActivityCreated reads the launch
 * extras, or the arguments as a fallback, takes the uin from them, starts a single-thread
 * scheduler and removes drafts named in a per-account record file. TitleTextWatcher then schedules
 * a delayed saveDraft(false) on that scheduler. The requestToInit methods and the dialogs load,
 * relabel or drop the current draft in DraftDB. onDestroy calls clear(), which stops the scheduler
 * before clearing DraftDB, so saves never run against an emptied store.
 */
package com.syteria.blogeditor.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.syteria.blogeditor.ui.R;
import com.syteria.blogeditor.ui.global.SecurityUtil;
import com.syteria.blogeditor.ui.global.StringUtil;
import com.syteria.blogeditor.ui.util.DraftDB;
import com.syteria.blogeditor.ui.util.DraftDBCache;
import com.syteria.runtime.utils.QZLog;
import com.qzonex.app.QzoneApi;
import com.qzonex.widget.ActionSheetDialog;
import com.qzonex.widget.QzoneAlertDialog;
import com.tencent.component.plugin.PluginFragment;
import com.tencent.component.plugin.PluginManager;
import com.tencent.qui.ActionSheet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EditorBaseFragment extends PluginFragment implements KeyboardDetectorLayout.Listener{
	
	//UI
	protected TextView mTitleView;
	
	protected Activity mActivity;
	protected Context mContext;
	public 	Context globalContext;
	
	//逻辑相关
	protected long mQzoneAlbumNum;
	/**
	 * Handle to the pending delayed save, kept so cancelSaveDraftTask can stop it.
	 */
	private	ScheduledFuture mFuture;
	/**
	 * True from the moment a save is scheduled on the UI thread until the save task resets it on
	 * the executor thread; it keeps a second save from being queued.
	 */
	private boolean	mSaving;
	protected Boolean isPressing = false;
	private ScheduledExecutorService mExecutor;
	/**
	 * Seconds before a scheduled save runs; clear() also uses it as the longest wait for the
	 * executor to finish.
	 */
	private final int SAVE_DELAY_TIME = 10;
	
	//数据相关
	protected DraftDBCache mCache;
	protected Long  mUin;
	protected Bundle oriBlog;
	protected String TAG = "BlogEditor-Fragment";
	/**
	 * Set by clear() so title edits arriving afterwards schedule nothing on the shut-down
	 * executor.
	 */
	protected boolean   mCleared;
	
	
	//常量相关
	//1.[定义最大字数 , 字数限制]
	protected static final int MAX_CONTENT_LENGTH = 100000; //最大内容字数
	protected static final int MAX_TITLE_LENGTH = 128; //最大标题长度,以两个字节作为1个计算
	protected static final int MAX_PIC_NUM = 500; //最多放500张
	protected static final int MAX_AT_NUM				= 30;
	//2.[定义色值 ]
	protected final static int TEXT_COLOR = 0xFF000000;//默认字体色值

    //3.[定义通用UI使用拼写规范]
    protected static final String GLOBAL = "global";
	
	///////////////////////////////////////////////[公共接口区]///////////////////////////////////////////////////////////////	
	
	//1.软键盘显示状态变化
	@Override
	public void onSoftKeyboardShown(boolean isShowing) {}
	
	//2.将标题和内容写入编辑器
	public void writeEditorText(String tit , String con , Boolean isSupportEmpty){}
	
	//3.保存草稿
	public void saveDraft(boolean saveMode){}

	//4.发布状态修改的接口
	public void setPublishStatus(Boolean isEnable){}
	
	//4.2 标题内容修正
	public void fixTitleContent(String title){}
	
	//5.计算标题超长时的截断位置
	public int getTitleLenPosition(String title ,int maxSpaceLen){
		// Measures a title as (bytes + chars) / 2 in the default charset; with Android's UTF-8, an
		// ASCII char weighs 1 and a CJK char (3 bytes) weighs 2. Example with maxSpaceLen 128 and
		// 70 CJK chars: (210 + 70) / 2 = 140, diff 12, flag 6, so it recurses on 64 chars; (192 +
		// 64) / 2 = 128, diff 0, so it returns 64. An empty title returns 0.
		if(!TextUtils.isEmpty(title)){
			byte[] b = title.getBytes();
			int bLen = 0 ;
			if(b != null){
				bLen = b.length;
			}
			int len = title.length();
			int diffLen = (bLen + len) / 2 - maxSpaceLen;
			// Each cut char weighs at most 2, so trimming half the overshoot, rounded up, cuts at
			// most one unit below the limit; an overshoot of 1 still cuts one char.
			int flag = (diffLen + 1) / 2;
			// The len > flag guard stops the recursion from cutting the whole string; once there
			// is no overshoot, the current length is the cut position.
			if(flag > 0 && len > flag){
				return getTitleLenPosition(title.substring(0,len-flag), maxSpaceLen);
			}
		}
		return title.length();
	}
	
	//6.用来判断内容是否存在回车
	public Boolean isIncludeEnter(String content){
		// Removing every "\n" changes the length only when at least one newline is present; a lone
		// "\r" does not count.
		String tmpCon = content.replaceAll("\n", "");
		if(tmpCon.length() != content.length()){
			return true;
		}else{
			return false;
		}
	}
	
	//7.退出时, 结束掉标题监听
	protected void cancelSaveDraftTask() {
		// cancel(true) also interrupts a save that is already running; a null or finished future
		// is left alone.
		if (mFuture != null && !mFuture.isDone()) {
			mFuture.cancel(true);
		}
	}
	//8.标题文本框监听
	public class TitleTextWatcher implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(final Editable s) {
			fixTitleContent(s.toString());
			// At most one save is pending. Later edits do not reschedule it, so it runs 10 seconds
			// after the first unsaved edit, on the executor thread. After clear() the executor is
			// shut down and saves do nothing, so none is scheduled.
			if (!mSaving && !mCleared) {
				mSaving = true;
				mFuture = mExecutor.schedule(new Runnable() {
					public void run() {
						saveDraft(false);
						mSaving = false;
					}
				}, SAVE_DELAY_TIME, TimeUnit.SECONDS);
			}
		}
		
	}
	//9 字数变化时刷新发布状态
	public class TextCounter implements RichEditText.OnTextCountChangeListener{
		@Override
		public void OnTextCountChanged(int textCount) {
			// The count value is ignored; every change turns publishing on.
			setPublishStatus(true);
		}
	}
	
	//10 LifeCycle
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mContext = mActivity.getApplicationContext();
		globalContext = PluginManager.getInstance(mActivity).getGlobalContext();
		initOriBlogData();
		// Bundle.getLong yields 0 when the key is absent.
		mUin = oriBlog.getLong("uin");
		mQzoneAlbumNum = oriBlog.getLong("SelectPhotoTask_qzone_album_num");
		
		String accountInfo = mUin == 0 ? GLOBAL : SecurityUtil.encrypt(String.valueOf(mUin));
		String prefName = mContext.getPackageName() + "_" + accountInfo + "_preference";
		KeyboardDetectorLayout mainLayout = mActivity.findViewById(R.id.main);
		// The root view must be a KeyboardDetectorLayout; it reports keyboard changes to
		// onSoftKeyboardShown.
		mainLayout.setListener(this);
		
		// afterTextChanged schedules on this executor, so it must exist before any title edit can
		// trigger a save.
		mExecutor = Executors.newSingleThreadScheduledExecutor();
		
		//删除已转存的日志草稿
		deleteTransferredBlog();
	}
	
	//删除记录文件中列出的草稿
	private void deleteTransferredBlog() {
		// The record file holds one client key per line. Each line matching a draft's mClientKey
		// removes that draft and is dropped. Unmatched lines are copied to blogcp, which then
		// replaces the record file.
		File file = new File(getActivity().getFilesDir().getPath() + "/blog" + QzoneApi.getUin()); 
		FileReader inputreader = null;
		BufferedReader buffreader = null;
		String line = "";
		File filecp = new File(getActivity().getFilesDir().getPath() + "/blogcp");
		PrintWriter writer = null;
		try {
			// The writer is opened first, so blogcp is created or truncated even when the record
			// file is missing.
			writer = new PrintWriter(filecp);
			inputreader = new FileReader(file);
			buffreader = new BufferedReader(inputreader);
			List<DraftDBCache> caches = DraftDB.getInstance().getShortInfos();
			while ((line = buffreader.readLine()) != null) {  
				// When DraftDB returns no list, every line is skipped and none is copied, so the
				// rewritten record ends up empty.
				if (caches == null) {
					continue;
				}
				
				//寻找记录的stamp
				boolean removeBlog = false;
				for (DraftDBCache cache : caches) {
					if (line.equals(cache.mClientKey)) {
						DraftDB.getInstance().removeDraft(cache.mCreateTime);
						removeBlog = true;
						break;
					}
				}
				
				//将未匹配的stamp放入新的文件
				if (!removeBlog) {
					writer.println(line);
				}
			}
		} catch (FileNotFoundException e) {
			showLog(e.toString());
		} catch (IOException e) {
			showLog(e.toString());
		} finally {
			if (writer != null) {
				writer.close();
			}
			// The reader is non-null only when the record file was opened; only then is the
			// original deleted and replaced by the copy, so a missing record file leaves just an
			// empty blogcp.
			if (inputreader != null) {
				try {
					inputreader.close();
					
					//删除旧的文件,并将新的文件更名为旧文件
					file.delete();
					filecp.renameTo(file);
				} catch (IOException e) {
					showLog(e.toString());
				}
			}
		}
	}

	private void initOriBlogData() {
		oriBlog = mActivity.getIntent().getExtras(); 
		
		// A missing uin reads as 0, so intent extras without a positive uin are replaced by the
		// fragment arguments.
		if(oriBlog == null || oriBlog.getLong("uin") < 1){
			oriBlog = getArguments();
		
		}
	}

	/**
	 * With ver true the text is written at once. Otherwise a dialog asks whether to restore it:
	 * confirming stores the current draft back with its id and UGC key blanked, then writes the
	 * text, while cancelling removes the draft.
	 */
	public void requestToInitDraft(final String tit,final String con,Boolean ver){
		if(ver){
			writeEditorText(tit,con,false);
		}else{
			QzoneAlertDialog.Builder builder = new QzoneAlertDialog.Builder(mActivity, mActivity.getApplicationContext());
            builder.setMessage("是否写入上次编辑内容？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                	DraftDBCache cache = DraftDB.getInstance().getDraft();
                	if (cache != null) {
						cache.mId = "";
						cache.mUGCKey = "";
						DraftDB.getInstance().insertBlog(cache);
						writeEditorText(tit,con,false);
					}
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    removeDraft();
                }
            });
            builder.show();
		}
	}
	
	
	public void requestToInitBlog(String id,String ugcKey,String tit,String con,Boolean hasDra,Boolean isLost,int mode, String uins){
		showLog("requestToInitBlog");
		if(isLost){
                // The current draft is marked with mVerify 1 before asking; if DraftDB has no
                // current draft, no dialog is shown and nothing else happens.
                DraftDBCache cache = DraftDB.getInstance().getDraft();
    			if (cache != null) {
    				cache.mVerify = 1;
    				DraftDB.getInstance().insertBlog(cache);
					String str = "";
					// hasDra selects the warning that a draft saved on the phone will be lost;
					// otherwise the warning is about losing the original formatting.
					if(hasDra){
					str = "选择编辑后，会丢失在手机保存的草稿，确认编辑吗？";
					}else{
					str = "在手机编辑后，日志可能丢失原有的格式和字体特性，确认编辑吗？";
					}
				     QzoneAlertDialog.Builder builder = new QzoneAlertDialog.Builder(mActivity, mActivity.getApplicationContext());
                     builder.setMessage(str);
                     builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                        	 dialog.dismiss();
					         // The draft is read again after removeDraft, and the given mode,
					         // private uins, id and key are written only if DraftDB still returns
					         // a draft.
					         EditorBaseFragment.this.removeDraft();
		                     DraftDBCache cache = DraftDB.getInstance().getDraft();
		                	 if (cache != null) {
		                		cache.mMode = mode;
		                		cache.mPriUins = uins;
		     					cache.mId = id;
		     					cache.mUGCKey = ugcKey;
		     					DraftDB.getInstance().insertBlog(cache);
						        writeEditorText(tit,con,false);
							}
                         }
                     });
                     builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
                             // Declining to edit closes the whole editor activity.
                             mActivity.finish();
                         }
                     });
                     builder.show();
				
				
			}
		}else{
               // Without the lost-format warning, the current draft is relabelled straight away;
               // mTitleView is never assigned in this class, so a subclass must set it before this
               // branch runs.
               DraftDBCache cache = DraftDB.getInstance().getDraft();
   			   if (cache != null) {
				cache.mMode = mode;
				cache.mPriUins = uins;
				cache.mId = id;
				cache.mUGCKey = ugcKey;
				DraftDB.getInstance().insertBlog(cache);
				mTitleView.setText("编辑日志");
			    writeEditorText(tit,con,false);
			    }
		}
	}
	
	
	/**
	 * The negative "保存" button is the one that saves with saveMode true; the positive "不保存" button
	 * finishes without saving.
	 */
	private void showConfirmDialog() {
        try {
            QzoneAlertDialog.Builder builder = new QzoneAlertDialog.Builder(mActivity, mActivity.getApplicationContext());
            builder.setMessage("确定不保存日志？");
            builder.setPositiveButton("不保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mActivity.finish();
                }
            });
            builder.setNegativeButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	saveDraft(true);
                    dialog.dismiss();
                    mActivity.finish();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            QZLog.e(TAG, " showTipsDialog  error ");
        }
    }
	
	
	public void showDraftDialog(){
		ActionSheet.ButtonInfo buttonSave = new ActionSheet.ButtonInfo(getResources().getString(R.string.save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDraft(true);
				mActivity.finish();
			}
		});
		
		ActionSheet.ButtonInfo buttonUnsave = new ActionSheet.ButtonInfo(getResources().getString(R.string.unsave), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
		// The unsave button gets a different ActionSheet style from the save button.
		buttonUnsave.setStyle(3);
		
		ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity());
		actionSheetDialog.addButton(buttonSave);
		actionSheetDialog.addButton(buttonUnsave);
		
		// The sheet is not shown over an activity that is already finishing.
		if(!mActivity.isFinishing()){
		    actionSheetDialog.show();
		}
	}
	
	
	protected void clear() {
		// The flag is set before the executor shuts down, so a title edit arriving meanwhile
		// schedules nothing on the stopped executor.
		mCleared = true;
		// The pending delayed save is cancelled, and one already running is waited for, before
		// the draft store is cleared, so no save runs against the cleared store.
		cancelSaveDraftTask();
		if (mExecutor != null) {
			mExecutor.shutdown();
			try {
				// The wait is capped at 10 seconds; if a save is still running after that, DraftDB
				// is cleared anyway.
				mExecutor.awaitTermination(SAVE_DELAY_TIME, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				showLog(e.toString());
			}
		}
		DraftDB.getInstance().clear();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		clear();
	}
	///////////////////////////////////////////////[公共业务逻辑区]///////////////////////////////////////////////////////////////	
	
	//删除当前草稿
		public void removeDraft(){
			// 0 is passed where the other callers pass a draft's mCreateTime.
			DraftDB.getInstance().removeDraft(0);
		}
		
		
		/**
		 * 
		 * 更新隐私标签
		 */
		public void refreshPrivState(int mode,String priuins){
		    // Does nothing when DraftDB has no current draft; otherwise the new privacy mode and
		    // private uins are stored at once.
		    DraftDBCache cache = DraftDB.getInstance().getDraft();
			if (cache != null) {
				cache.mMode = mode;
				cache.mPriUins = priuins;
				DraftDB.getInstance().insertBlog(cache);
			}
		}
		
		/**
		 * 
		 * 收起输入法
		 */
		public void dismissInputMothed(View editText){
			if (mActivity != null) {
				InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				// A null view passes a null window token.
				imm.hideSoftInputFromWindow(editText == null ? null : editText.getWindowToken(), 0);
			}
		}	
		
		
		public void showInputMothed(View showView){
			InputMethodManager inputManager = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if(showView != null){
				showView.getWindowToken();
			}
			// toggleSoftInput flips the keyboard state, so calling this while the keyboard is
			// shown hides it.
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		
		
		//获取日志隐私状态信息
		public String getPrivState(int state) {
			// Maps privacy codes 1, 64, 16 and 4 to their labels; any other code gets the same
			// "visible to everyone" label as 1.
			String str = "所有人可见";
			switch (state) {
			case 1:
				str = "所有人可见";
				break;
			case 64:
				str = "仅自己可见";
				break;
			case 16:
				str = "指定人可见";
				break;
			case 4:
				str = "QQ好友可见";
				break;
			default:
				str = "所有人可见";
				break;
			}
			return str;
		}
		
		public static int getPrivIcon(int state) {
			// Uses the same codes as getPrivState; unknown codes fall back to the icon for 1.
			int icon = R.drawable.qz_icon_photo_all;
			switch (state) {
			case 1:
				icon = R.drawable.qz_icon_photo_all;
				break;
			case 64:
				icon = R.drawable.qz_icon_photo_self;
				break;
			case 16:
				icon = R.drawable.qz_icon_photo_permission_friend;
				break;
			case 4:
				icon = R.drawable.qz_icon_photo_friend;
				break;
			default:  
				icon = R.drawable.qz_icon_photo_all;
				break;
			}
			return icon;
		}
		
		
		/**
		 * 构建at字符串
		 */
		public static String buildAtString(long uin, String nickName) {
			// For uin 12345 the result is "@{uin:12345,nick:" followed by the encoded nickname and
			// "}".
			return "@{uin:" + uin + ",nick:" + StringUtil.encode(nickName) + "}";
		}
		
		public void showTips(String tips){
			Toast.makeText(mActivity, tips, Toast.LENGTH_SHORT).show();
		}
		
		
		public void showLog(String tips){ 
			QZLog.d(TAG, tips);
		}
}
