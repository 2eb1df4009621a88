/*
 * Adapts a list of MultiItemEntity rows for RecyclerView, with an optional header at position 0,
 * an optional footer after the last item, and an empty-state view. getItemCount adds the header
 * and footer to the list size. getItemViewType maps each position to one of the four TYPE_ values,
 * and onCreateViewHolder wraps header, footer and empty views directly. Any other type goes to the
 * subclass's onCreate. onBindViewHolder binds only normal rows: it shifts the layout position past
 * the header, stores the item in the holder, then calls the subclass's onBind. In grid and
 * staggered layouts, every row that is not normal spans the full width.
 */
package com.cylarel.gch.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.cylarel.gch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装RecyclerView.Adapter，支持头部、尾部和空视图
 */
public abstract class BaseRecyclerViewAdapter<T extends MultiItemEntity, VH extends BaseRecyclerViewAdapter.ViewHolder> extends
		RecyclerView.Adapter<VH> {
	/**
	 * These constants serve both as view types and, for TYPE_HEADER, as the header's adapter
	 * position.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_FOOTER = 1;
	public static final int TYPE_NORMAL = 2;
	public static final int TYPE_EMPTY = 3;

	protected List<T> list = new ArrayList<>();
	protected OnItemClickListener onItemClickListener;
	protected View mFooterView, mHeaderView;
	protected View mEmptyView;
	protected Activity activity;

	/**
	 * The empty view starts as an inflated default layout, so it is non-null unless
	 * setEmptyView(null) is called.
	 */
	public BaseRecyclerViewAdapter(Activity activity) {
		this.activity = activity;
		mEmptyView = View.inflate(activity, R.layout.layoutlist_no_data1, null);
	}

	public List<T> getList() {
		return list;
	}

	/**
	 * Appends to the current items rather than replacing them; call clearDate first to replace.
	 */
	public void setData(List<T> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public void clearDate() {
		list.clear();
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
		// TYPE_HEADER is 0, so this reports an insertion at the top slot.
		notifyItemInserted(TYPE_HEADER);
	}

	public void setEmptyView(View mEmptyView) {
		this.mEmptyView = mEmptyView;
		notifyDataSetChanged();
	}

	public void setFooterView(View footerView) {
		mFooterView = footerView;
		notifyItemInserted(getFooterPosition());
	}

	public View getFooterView() {
		return mFooterView;
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	@Override
	public int getItemViewType(int position) {
		if (mHeaderView != null && position == TYPE_HEADER) {
			return TYPE_HEADER;
		} else if (mFooterView != null && position == getFooterPosition()) {
			return TYPE_FOOTER;
		} else if (mEmptyView != null && list.size() > 0 && list.get(0).getItemType() == TYPE_EMPTY) {
			return TYPE_EMPTY;
		} else {
			return TYPE_NORMAL;
		}
	}

	private int getFooterPosition() {
		// With a header and three items this gives 4, which is the last slot when the header
		// occupies position 0.
		return mHeaderView == null ? getCount() : getCount() + 1;
	}

	private int geteEmptyPosition() {
		int position = TYPE_HEADER;
		if (mFooterView != null) {
			position += 1;
		}
		if (mHeaderView != null) {
			position += 1;
		}
		return position;
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		if (mHeaderView != null && viewType == TYPE_HEADER) {
			return (VH) new ViewHolder(mHeaderView);
		} else if (mFooterView != null && viewType == TYPE_FOOTER) {
			return (VH) new ViewHolder(mFooterView);
		} else if (mEmptyView != null && viewType == TYPE_EMPTY) {
			return (VH) new ViewHolder(mEmptyView);
		}
		return onCreate(parent, viewType);
	}

	public abstract VH onCreate(ViewGroup parent, int viewType);

	@Override
	public void onBindViewHolder(VH holder, int position) {
		// Header, footer and empty views are used as supplied, so only normal rows reach onBind.
		if (getItemViewType(position) == TYPE_NORMAL) {
			int pos = getRealPosition(holder);
			T data = getItem(pos);
			holder.setDataAndPosition(pos, data);
			// The holder already carries the item and index when the subclass's onBind runs.
			onBind(holder, pos, data);
		}
	}

	public abstract void onBind(VH holder, int position, T t);

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) manager);
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Rows that are not normal take the whole span count, for example 3 columns
					// out of 3, while normal rows take 1.
					return (getItemViewType(position) != TYPE_NORMAL) ? gridManager.getSpanCount() : 1;
				}
			});
		}
	}

	@Override
	public void onViewAttachedToWindow(VH holder) {
		super.onViewAttachedToWindow(holder);
		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
			StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
			// In a staggered grid, rows that are not normal span all columns.
			p.setFullSpan(getItemViewType(holder.getLayoutPosition()) != TYPE_NORMAL);
		}
	}

	/**
	 * Converts a layout position to a list index by skipping the header. For example, with a
	 * header, position 3 becomes item 2.
	 */
	public int getRealPosition(VH holder) {
		int position = holder.getLayoutPosition();
		return mHeaderView == null ? position : position - 1;
	}

	@Override
	public int getItemCount() {
		// For example, 3 items with both a header and a footer give 5 rows.
		int count = getCount();
		if (mHeaderView != null) {
			count++;
		}
		if (mFooterView != null) {
			count++;
		}
		return count;
	}

	/**
	 * 仅返回实际item的数量
	 */
	public int getCount() {
		return list.size();
	}

	public T getItem(int position) {
		return list.get(position);
	}

	public void addData(T t) {
		list.add(t);
		notifyDataSetChanged();
	}

	/**
	 * Rebinds the whole list, not just the inserted row.
	 */
	public void addData(int position, T t) {
		list.add(position, t);
		notifyDataSetChanged();
	}

	/**
	 * Generic holder for all row types. Its t and position fields are set only for normal rows, in
	 * onBindViewHolder.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public T t;
		public int position;
		public View view;

		public ViewHolder(View view) {
			super(view);
			this.view = view;
		}

		public void setDataAndPosition(int position, T t) {
			this.position = position;
			this.t = t;
		}

		public View getContentView() {
			return view;
		}

		/**
		 * The cast is unchecked, so the caller's target type must match the view found.
		 */
		public <V extends View> V getView(int id) {
			return (V) view.findViewById(id);
		}
	}

	public interface OnItemClickListener<T> {
		void onItemClick(int position, T data);
	}
}
