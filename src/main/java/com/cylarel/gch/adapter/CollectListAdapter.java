/*
 * A list adapter that draws collected or purchased items from a list of string-keyed maps. An item
 * counts as available when "up" is "Y" and "stock" parses to a positive int. Available rows get a
 * red price and a label image; other rows show a gray status message. The select icon and the
 * three tag views each re-check that same rule against the current list before reporting the row
 * position to SelectCallback. changeData swaps the list and redraws.
 */
package com.cylarel.gch.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.gch.R;
import com.cylarel.gch.callback.SelectCallback;
import com.cylarel.gch.utils.Images;
import com.cylarel.gch.utils.TextUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class CollectListAdapter extends SuperBaseAdapter {
	private List<HashMap<String, Object>> data;
	private Activity context;
	private SelectCallback mSelectCallback;
	/**
	 * Type 1 picks the record layout and shows the purchase count. Any other value picks the
	 * collection layout and shows the collection time.
	 */
	private int type = 0;

	public CollectListAdapter(int type, Activity context,
			List<HashMap<String, Object>> data, SelectCallback selectCallback) {
		super(context);
		this.context = context;
		this.data = data;
		this.mSelectCallback = selectCallback;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows.
		if (data != null && !data.isEmpty()) {
			return data.size();
		} else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when there is no list or it is empty.
		if (data != null && !data.isEmpty()) {
			return data.get(position);
		} else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The adapter keeps the given list reference, so the click handlers later read whatever list
	 * was passed here most recently.
	 */
	public void changeData(List<HashMap<String, Object>> data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any exception during binding is only printed, and whatever convertView holds at that
		// point is still returned.
		try {
			final ViewHolder viewholder;
			// A holder is built and stored as the tag only when a view is first inflated; recycled
			// views reuse it. The layout is fixed per adapter by type, so a recycled view always
			// has the same child ids.
			if (convertView == null) {
				viewholder = new ViewHolder();
				if (type == 1) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_record_list, null);
				} else {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_collect_list, null);
				}
				viewholder.tvSpecification = (TextView) convertView
						.findViewById(R.id.tv_specification);
				viewholder.tvName = (TextView) convertView
						.findViewById(R.id.tv_subject);

				viewholder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_price);
				viewholder.tv_tag = (TextView) convertView
						.findViewById(R.id.tv_tag);
				viewholder.tv_tag1 = (TextView) convertView
						.findViewById(R.id.tv_tag1);
				viewholder.tv_tag2 = (TextView) convertView
						.findViewById(R.id.tv_tag2);

				viewholder.imgProduct = (ImageView) convertView
						.findViewById(R.id.img_product); // 图片
				viewholder.img_tag = (ImageView) convertView
						.findViewById(R.id.img_tag);
				viewholder.iv_select = (ImageView) convertView
						.findViewById(R.id.iv_select);
				viewholder.item_1 = (LinearLayout) convertView
						.findViewById(R.id.item_1);
				convertView.setTag(viewholder);
			} else
				viewholder = (ViewHolder) convertView.getTag();

			HashMap<String, Object> item = data.get(position);
			// The currency unit is appended to whatever the priceFormat value turns into as a
			// string.
			TextUtil.setText(viewholder.tvPrice, item.get("priceFormat") + "元");
			TextUtil.setText(viewholder.tvName, item.get("name"));
			TextUtil.setText(viewholder.tvSpecification,
					item.get("specification"));
			// For type 1 with a non-null boughts value, the tag shows a purchase-quantity label.
			// Every other case shows collectionTime.
			if (type == 1 && item.get("boughts") != null) {
				TextUtil.setText(viewholder.tv_tag,
						"购买数量:" + item.get("boughts"));
			} else {
				TextUtil.setText(viewholder.tv_tag, item.get("collectionTime"));
			}
			// For example, up "Y" with stock "5" is available. Up "Y" with stock "0" goes to the
			// out-of-stock message, and any other up value goes to the off-shelf message.
			if (item.get("up") != null && item.get("up").equals("Y")
					&& item.get("stock") != null
					&& Integer.parseInt(item.get("stock").toString()) > 0) {
				viewholder.iv_select.setClickable(true);
				viewholder.tv_tag.setClickable(true);
				viewholder.tv_tag1.setClickable(true);
				viewholder.tv_tag2.setClickable(true);
				viewholder.item_1.setClickable(true);
				// The fixed image shows unless the first label's image replaces it.
				Picasso.with(context).load(R.drawable.btn_white2)
						.into(viewholder.img_tag);
				if (item.get("labels") != null) {
					// The labels value is cast without a check to a list of maps.
					@SuppressWarnings("unchecked")
					List<HashMap<String, Object>> list_labels = (List<HashMap<String, Object>>) item
							.get("labels");
					if (list_labels != null && list_labels.size() > 0) {
						Picasso.with(context)
								.load(list_labels.get(0).get("image")
										.toString()).into(viewholder.img_tag);
					}
				}
				// Available rows show the price in red at size 17. The else branch sets gray at
				// size 12, so recycled rows always get one of the two styles.
				viewholder.tvPrice.setTextColor(context.getResources().getColor(
						R.color.red_dan));
				viewholder.tvPrice.setTextSize(17);
			} else {
				// Unavailable rows overwrite the price text with a status. When up is "Y", stock
				// must be missing or not positive, so the row is marked out of stock; otherwise it
				// is marked as taken off the shelf.
				if (item.get("up") != null && item.get("up").equals("Y")) {
					TextUtil.setText(viewholder.tvPrice, "该商品库存不足");
				} else {
					TextUtil.setText(viewholder.tvPrice, "该商品已下架");
				}

				viewholder.tvPrice.setTextColor(context.getResources().getColor(
						R.color.gray_dan));
				viewholder.tvPrice.setTextSize(12);
				viewholder.item_1.setClickable(false);
				viewholder.iv_select.setClickable(false);
				viewholder.tv_tag.setClickable(false);
				viewholder.tv_tag1.setClickable(false);
				viewholder.tv_tag2.setClickable(false);
				// The failure icon replaces the label image on every unavailable row.
				Picasso.with(context).load(R.drawable.icon_failure)
						.into(viewholder.img_tag);
			}
			// The product image URL is resized through Images.zoomToW90, and a default image shows
			// while it loads.
			if (item.get("images") != null) {
				Picasso.with(context)
						.load(Images.zoomToW90(item.get("images").toString()))
						.placeholder(R.drawable.item_defaut_img)
						.into(viewholder.imgProduct);
			}

			viewholder.item_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			// Only the String "true" marks a row as selected; a Boolean true would not equal it.
			if (item.get("select") != null
					&& item.get("select").equals("true")) {
				viewholder.iv_select.setImageResource(R.drawable.pay_select_nor_pres);
			} else {
				viewholder.iv_select.setImageResource(R.drawable.pay_select_nor);
			}
			// The handler looks up data.get(position) at click time rather than using the captured
			// item. It calls select only when the availability rule still holds for that entry.
			viewholder.iv_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (data.get(position).get("up") != null
							&& data.get(position).get("up").equals("Y")
							&& data.get(position).get("stock") != null
							&& Integer.parseInt(data.get(position)
									.get("stock").toString()) > 0) {
						mSelectCallback.select(position);
					}
				}
			});

			// The three tag views repeat the icon's guarded select call, so tapping any of them
			// reports the same position.
			viewholder.tv_tag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (data.get(position).get("up") != null
							&& data.get(position).get("up").equals("Y")
							&& data.get(position).get("stock") != null
							&& Integer.parseInt(data.get(position)
									.get("stock").toString()) > 0) {
						mSelectCallback.select(position);
					}
				}
			});
			viewholder.tv_tag1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (data.get(position).get("up") != null
							&& data.get(position).get("up").equals("Y")
							&& data.get(position).get("stock") != null
							&& Integer.parseInt(data.get(position)
									.get("stock").toString()) > 0) {
						mSelectCallback.select(position);
					}
				}
			});
			viewholder.tv_tag2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (data.get(position).get("up") != null
							&& data.get(position).get("up").equals("Y")
							&& data.get(position).get("stock") != null
							&& Integer.parseInt(data.get(position)
									.get("stock").toString()) > 0) {
						mSelectCallback.select(position);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches one row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imgProduct;
		LinearLayout item_1;
		TextView tvName;
		TextView tvPrice;
		TextView tvSpecification;
		TextView tv_tag;
		TextView tv_tag1;
		TextView tv_tag2;
		ImageView iv_select;
		ImageView img_tag;// 标签图

	}

}
