/*
 * List adapter that shows saved blog drafts from a DraftDBCache list, one recycled row per draft.
 * getView fills a ViewHolder, cached in the row tag, with the draft's modified time and a title
 * that ends in icons for photo, music and video content. Each row carries its position in tags, so
 * a shared delete listener can tell which row was tapped. removeData drops the draft from DraftDB
 * by its creation time, then removes it from the list, then refreshes the view.
 */
package com.syteria.blogeditor.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteria.blogeditor.ui.R;
import com.syteria.blogeditor.ui.util.DateUtil;
import com.syteria.blogeditor.ui.util.DraftDB;
import com.syteria.blogeditor.ui.util.DraftDBCache;

import java.util.List;

public class DraftAdapter extends BaseAdapter
{
	private Context mContext;
	private List<DraftDBCache> mDrafts;
	private View.OnClickListener mDeleteListener;

	public DraftAdapter(Context context, List<DraftDBCache> drafts)
	{
		this.mContext = context;
		this.mDrafts = drafts;
	}

	public void setDeleteListener(View.OnClickListener listener)
	{
		mDeleteListener = listener;
	}

	public void removeData(int position)
	{
		// The database is keyed by mCreateTime, so the entry is read before the list removal
		// shifts the positions.
		DraftDB.getInstance().removeDraft(mDrafts.get(position).mCreateTime);
		mDrafts.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mDrafts != null ? mDrafts.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return mDrafts != null && mDrafts.size() > position ? mDrafts.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Every item reports id 0, so callers must work with positions, not ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView;
		if (convertView == null)
		{
			rowView = LayoutInflater.from(mContext).inflate(R.layout.qz_item_listpage_blog_blogitem, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.blog_title = rowView.findViewById(R.id.blogtitle);
			viewHolder.blog_time = rowView.findViewById(R.id.blogtime);
			viewHolder.blog_view = rowView.findViewById(R.id.blogview);
			viewHolder.blog_comment = rowView.findViewById(R.id.blogcomment);

			// 日志删除
			viewHolder.delete = rowView.findViewById(R.id.delete);
			viewHolder.swipeView = rowView.findViewById(R.id.swipeView);
			// One listener serves every row; it tells rows apart by the Integer position tag set
			// on each bind below.
			viewHolder.delete.setOnClickListener(this.mDeleteListener);

			rowView.setTag(viewHolder);
		}
		else
		{
			rowView = convertView;
		}

		ViewHolder vh = (ViewHolder) rowView.getTag();
		// 刷新位置
		vh.delete.setTag(Integer.valueOf(position));
		vh.swipeView.setTag(Integer.valueOf(position));
		// restore() runs on every bind, whether the row is new or recycled.
		vh.swipeView.restore();

		DraftDBCache item = (DraftDBCache) getItem(position);
		boolean hasPhoto = false;
		boolean hasVideo = false;
		boolean hasMusic = false;
		if (item != null)
		{
			hasPhoto = item.hasImg();
			hasVideo = item.hasVideo();
			hasMusic = item.hasAudio();

			String contentTitle = item.mTitle;
			String title = "无标题";
			String tmpChar = "日志《";
			if (contentTitle != null)
			{
				// Text from the first "日志《" onward is cut off; a null or empty result falls back
				// to the default title.
				int bpos = contentTitle.indexOf(tmpChar);
				if (bpos >= 0)
				{
					contentTitle = contentTitle.substring( 0 , bpos);
				}
			}
			if (!TextUtils.isEmpty(contentTitle))
			{
				title = contentTitle;
			}
			
			String time = DateUtil.getDisplayTime(item.mModifiedTime);
			vh.blog_time.setText(time);

			// Markers are appended in the order photo, music, video and later swapped for icons.
			// For example, "Trip" with photo and video gives "Trip [图] [视频]", with "[图]" spanning
			// 5 to 8 and "[视频]" spanning 9 to 13.
			if (hasPhoto)
			{
				title += " [图]";
			}
			if (hasMusic)
			{
				title += " [音乐]";
			}
			if (hasVideo)
			{
				title += " [视频]";
			}

			SpannableString titlespan = new SpannableString(title);
			Drawable drawable_pic = mContext.getResources().getDrawable(R.drawable.icon_nopic_img_s);
			drawable_pic.setBounds(0, 0, drawable_pic.getIntrinsicWidth(), drawable_pic.getIntrinsicHeight());
			Drawable drawable_music = mContext.getResources().getDrawable(R.drawable.icon_nopic_music);
			// If the music or video icon cannot be loaded, the title is not set on this bind, so a
			// recycled row keeps its old title text.
			if (drawable_music == null)
			{
				System.gc();
				System.gc();
				Log.w("BlogTitleModeAdapter", "drawable_music is null !");
			}
			else
			{
				drawable_music.setBounds(0, 0, drawable_music.getIntrinsicWidth(), drawable_music.getIntrinsicHeight());
				Drawable drawable_video = mContext.getResources().getDrawable(R.drawable.icon_nopic_vedio_s);
				if (drawable_video == null)
				{
					System.gc();
					System.gc();
					Log.w("BlogTitleModeAdapter", "drawable_video is null !");
				}
				else
				{
					drawable_video.setBounds(0, 0, drawable_video.getIntrinsicWidth(), drawable_video.getIntrinsicHeight());

					if (hasPhoto)
					{
						// lastIndexOf finds the appended marker even when the draft title itself
						// contains the same text.
						titlespan.setSpan(new ImageSpan(drawable_pic, ImageSpan.ALIGN_BASELINE), title.lastIndexOf("[图]"), title.lastIndexOf("[图]") + "[图]".length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
					if (hasMusic)
					{
						titlespan.setSpan(new ImageSpan(drawable_music, ImageSpan.ALIGN_BASELINE), title.lastIndexOf("[音乐]"), title.lastIndexOf("[音乐]") + "[音乐]".length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
					if (hasVideo)
					{
						titlespan.setSpan(new ImageSpan(drawable_video, ImageSpan.ALIGN_BASELINE), title.lastIndexOf("[视频]"), title.lastIndexOf("[视频]") + "[视频]".length(),
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}

					// The title is set only in this innermost branch, after all three icons have
					// loaded.
					vh.blog_title.setText(titlespan);
				}
			}
		}

		return rowView;
	}

	private static class ViewHolder
	{
		TextView blog_title;
		TextView blog_time;
		TextView blog_view;
		TextView blog_comment;
		TextView delete;
		SwipeView swipeView;
	}
}
