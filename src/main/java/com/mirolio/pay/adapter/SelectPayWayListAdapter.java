/*
 * Lists bank cards as payment options, each with a checkbox, and keeps at most one selected. The
 * selection lives in SelectPayWayActivity's static isSelected (position to Boolean) and
 * beSelectedData, and this adapter rewrites both on every click. Each click ends by sending
 * message what 2 to the handler with mlist. mlist holds the chosen position or -1 and, when a card
 * is accepted, the card's entity. setCheckBnakCard chooses whether clicks first pass a card-type
 * check that refuses credit cards, and update swaps in a new list.
 */
package com.mirolio.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirolio.pay.activity.SelectPayWayActivity;
import com.mirolio.pay.entity.BankCardEntity;
import com.mirolio.pay.util.MResource;
import com.mirolio.pay.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectPayWayListAdapter extends BaseAdapter {

	private ArrayList<BankCardEntity> list;
	private Context context;
	private BankCardEntity entity;
	/**
	 * The same list is used for every message. It is cleared at the start of each click and the
	 * same instance is sent, so a receiver that keeps it sees its contents change on the next
	 * click.
	 */
	private List<Object> mlist = new ArrayList<>();
	/**
	 * Values -1 and 0 let a card be toggled. Values 1 and -2 mark credit cards that are refused,
	 * each with its own toast.
	 */
	private int isTag = -1;
	/**
	 * Only the value 1 sends clicks through the type check in checkSelectBank. The default 2, and
	 * any other value, toggles directly.
	 */
	private int isTagStr = 2;
	private String card = "";
	private Handler mHandler;

	public SelectPayWayListAdapter(Context context,
			ArrayList<BankCardEntity> list, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<BankCardEntity>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	ViewHolder viewHolder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View
					.inflate(
							context,
							MResource
									.getIdByName(
											context,
											"layout",
											"pay_activity_select_pay_way_listview_item"),
							null);
			viewHolder = new ViewHolder();
			viewHolder.bankNameTv = (TextView) convertView
					.findViewById(MResource
							.getIdByName(context, "id",
									"pay_select_cardlist_add_card_lvitem_name_tv"));
			viewHolder.bankCk = (CheckBox) convertView
					.findViewById(MResource
							.getIdByName(context, "id",
									"pay_select_cardlist_add_card_lvitem_cb"));
			viewHolder.bankLogo = (ImageView) convertView
					.findViewById(MResource
							.getIdByName(context, "id",
									"pay_select_cardlist_add_card_lvitem_logo_iv"));
			viewHolder.checkBnakRl = (RelativeLayout) convertView
					.findViewById(MResource
							.getIdByName(context, "id",
									"pay_select_cardlist_add_card_lvitem_rlay"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		entity = list.get(position);

		viewHolder.bankCk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				boolean cu;

				mlist.clear();

				// acctype "0" with cardtype "1" gives 1, and acctype "1" with cardtype "1" gives
				// -2. Other cardtypes give -1 or 0. An acctype other than "0" or "1" keeps
				// whatever isTag held before, such as a value set through setCheck.
				if (isTagStr == 1) {

					entity = list.get(position);

					String acctypeStr = entity.getAcctype();
					String cardType = entity.getCardtype();

					if ("0".equals(acctypeStr)) {
						isTag = -1;
						if ("1".equals(cardType)) {
							isTag = 1;
						} else if ("0".equals(cardType)) {
							isTag = -1;
						}
					} else if ("1".equals(acctypeStr)) {
						isTag = 0;
						if ("1".equals(cardType)) {
							isTag = -2;
						} else if ("0".equals(cardType)) {
							isTag = 0;
						}
					}

					checkSelectBank(position, v);

				} else {

					// cu is the opposite of the current state. Every entry is cleared and then
					// only this position gets cu. With card 1 selected, clicking card 1 sends [-1,
					// entity] and clicking card 2 sends [2, entity].
					cu = SelectPayWayActivity.isSelected.get(position) ? false
							: true;
					for (Integer p : SelectPayWayActivity.isSelected.keySet()) {
						SelectPayWayActivity.isSelected.put(p, false);
					}
					BankCardEntity entity = list.get(position);
					System.out.println("-------------------------" + position);
					System.out.println("-------------------------"
							+ entity.getAccountno());
					SelectPayWayActivity.isSelected.put(position, cu);

					notifyDataSetChanged();

					SelectPayWayActivity.beSelectedData.clear();
					if (cu) {
						SelectPayWayActivity.beSelectedData.add(list
								.get(position));
						mlist.add(position);
					} else {
						mlist.add(-1);
					}
					mlist.add(entity);
					mHandler.sendMessage(mHandler.obtainMessage(2, mlist));

				}

			}
		});

		// Checked state is always restored from isSelected.
		viewHolder.bankCk.setChecked(SelectPayWayActivity.isSelected.get(position));

		String str = entity.getBankName() + "  " + entity.getCardName();
		String result = entity.getAccountno().substring(
				entity.getAccountno().length() - 4,
				entity.getAccountno().length());

		viewHolder.bankNameTv
				.setText(str + " " + "(尾号" + result + ")");

		// acctype "0" and "1" get different logos. Any other value keeps whatever image the reused
		// row view last showed.
		if (entity.getAcctype().equals("0")) { // 适配本行的银行卡
			viewHolder.bankLogo.setImageDrawable(context
					.getDrawable(MResource.getIdByName(context, "drawable",
							"pay_st_logo")));
		} else if (entity.getAcctype().equals("1")) {
			viewHolder.bankLogo.setImageDrawable(context
					.getDrawable(MResource.getIdByName(context, "drawable",
							"hx_unionpay_img")));
		}

		return convertView;
	}

	/**
	 * 判断选择那张银行卡
	 * 
	 * @param position
	 */
	private void checkSelectBank(int position, View v) {

		// Relies on isTag having just been set by the click handler. For -1 or 0 it toggles the
		// same way as the direct path. For any other value it clears every selection, unchecks the
		// clicked box and sends only [-1], with a toast when the value is 1 or -2. isSelected
		// needs an entry for every position, since its Boolean is unboxed here.
		boolean cu;

		if (isTag == -1 || isTag == 0) {

			cu = SelectPayWayActivity.isSelected.get(position) ? false : true;
			for (Integer p : SelectPayWayActivity.isSelected.keySet()) {
				SelectPayWayActivity.isSelected.put(p, false);
			}
			BankCardEntity entity = list.get(position);
			System.out.println("-------------------------" + position);
			System.out.println("-------------------------"
					+ entity.getAccountno());
			SelectPayWayActivity.isSelected.put(position, cu);

			notifyDataSetChanged();

			SelectPayWayActivity.beSelectedData.clear();
			if (cu) {
				SelectPayWayActivity.beSelectedData.add(list.get(position));
				mlist.add(position);
			} else {
				mlist.add(-1);

			}
			mlist.add(entity);
			mHandler.sendMessage(mHandler.obtainMessage(2, mlist));
		} else {

			if (isTag == 1) {
				Utils.ToastCenter(context, "暂不支持本行信用卡加积分的混合支付方式！");
			} else if (isTag == -2) {
				Utils.ToastCenter(context, "暂不支持他行信用卡加积分的混合支付方式！");
			}
			cu = SelectPayWayActivity.isSelected.get(position) ? false : true;
			for (Integer p : SelectPayWayActivity.isSelected.keySet()) {
				SelectPayWayActivity.isSelected.put(p, false);
			}
			((CompoundButton) v).setChecked(false);
			SelectPayWayActivity.beSelectedData.clear();
			notifyDataSetChanged();
			mlist.add(-1);
			mHandler.sendMessage(mHandler.obtainMessage(2, mlist));
		}
	}

	/**
	 * 银行卡选定类型（他行信用卡或本行信用卡不让选中）
	 * @param tag
	 */
	public void setCheck(int tag) {
		isTag = tag;
	}

	/**
	 * 银行卡是否允许选定
	 * @param tag
	 */
	public void setCheckBnakCard(int tag) {
		isTagStr = tag;
	}

	class ViewHolder {
		TextView bankNameTv;
		CheckBox bankCk;
		ImageView bankLogo;
		RelativeLayout checkBnakRl;
	}

	/**
	 * 调用此方法来刷新数据
	 * 
	 * @param list
	 * @param card
	 */
	public void update(ArrayList<BankCardEntity> list, String card) {
		// Replaces the list and card, then invalidates the views so every row is rebuilt from the
		// new data. isSelected is not changed here, so its entries must still cover every new
		// position.
		this.card = card;
		this.list = list;
		this.notifyDataSetInvalidated();
	}

}
