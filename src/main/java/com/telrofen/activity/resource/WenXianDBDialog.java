/*
 * Shows a two-pane picker of literature databases: the constructor groups the given DBInfo records
 * by type id into per-type item lists and a list of type entries, and onCreate lays these into a
 * type ListView and an item ListView. Both adapters report taps to mSelfHandler as what 1 messages
 * with the sending adapter as obj. A type tap switches curType and the item list shown; an item
 * tap moves the single check mark and forwards the item to the parent handler. Records with type
 * id "all" are one shared SimpleListItem in every type list, so check state set through one list
 * shows in the others.
 */
package com.telrofen.activity.resource;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.adapter.SimpleListAdapter;
import com.gallabex.cmnobject.vo.SimpleListItem;
import com.telrofen.R;
import com.telrofen.base.TelroFenDefines;
import com.telrofen.vo.resource.DBInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class WenXianDBDialog extends Dialog
{
	// parent context
	private Context mContext = null;
	
	/**
	 * Receives each tapped database item, in a message built by mSelfHandler.
	 */
	private Handler mParentHandler = null;
	
	// view ListView
	private ListView mDBTypeListView = null;
	private ListView mDBListView = null;
	
	/**
	 * The records passed in; the shown code only reads them, in the constructor and in
	 * updateDBItemListView.
	 */
	private ArrayList<DBInfo> mWenXianDBArrayList = null;
	/**
	 * One entry per distinct recognised type id, carrying the id of the first record of that type
	 * and the type's display name; shown by the left list.
	 */
	private ArrayList<SimpleListItem> mWenXianDBTypeArrayList = new ArrayList<SimpleListItem>();
	/**
	 * Filled only by updateDBItemListView, which appends to it on every call.
	 */
	private ArrayList<SimpleListItem> mWenXianDBItemArrayList = new ArrayList<SimpleListItem>();
	
	/**
	 * Both adapters are created in init, so they are null until onCreate runs and any method using
	 * them must run after it.
	 */
	private SimpleListAdapter mDBTypeListAdapter = null;
	private SimpleListAdapter mDBListAdapter = null;
	
	/**
	 * Display name of the type whose list is showing; it decides which per-type list an item tap
	 * updates. It starts at the default type, so allItems is shown first.
	 */
	private String curType = "默认";
	
	public WenXianDBDialog(Context context, Handler handler,ArrayList<DBInfo> wenXianDBArrayList)
	{
		super(context);	
		mContext = context;
		mParentHandler = handler;
		mWenXianDBArrayList = wenXianDBArrayList;
		// Type ids that already have a type entry, kept in the same order as
		// mWenXianDBTypeArrayList.
		ArrayList<String> typeIdArrayList = new ArrayList<String>();
		
		for(int i=0;i<mWenXianDBArrayList.size();i++)
		{
			DBInfo dbInfo = mWenXianDBArrayList.get(i);
			// An "all" record becomes one object added to all four lists, so it appears under
			// every type.
			if(!TextUtils.isEmpty(dbInfo.getTypeId()) && dbInfo.getTypeId().equals("all"))
			{
				SimpleListItem item = new SimpleListItem(dbInfo.getId(), dbInfo.getName(), false);
				allItems.add(item);
				yiXueItems.add(item);
				tuMuItems.add(item);
				dianZiItems.add(item);
			}
			else if(!TextUtils.isEmpty(dbInfo.getTypeId()) && dbInfo.getTypeId().equals("2"))
			{
				SimpleListItem item = new SimpleListItem(dbInfo.getId(), dbInfo.getName(), false);
				yiXueItems.add(item);						
			}
			else if(!TextUtils.isEmpty(dbInfo.getTypeId()) && dbInfo.getTypeId().equals("3"))
			{
				SimpleListItem item = new SimpleListItem(dbInfo.getId(), dbInfo.getName(), false);
				tuMuItems.add(item);					
			}
			else if(!TextUtils.isEmpty(dbInfo.getTypeId()) && dbInfo.getTypeId().equals("4"))
			{
				SimpleListItem item = new SimpleListItem(dbInfo.getId(), dbInfo.getName(), false);
				dianZiItems.add(item);						
			}

			// The first record of each recognised type id creates its entry; an unknown id leaves
			// typeName empty, is not recorded, and is tested again on later records.
			boolean b = CmnObjectFuncs.isArrayListContainsString(typeIdArrayList, dbInfo.getTypeId());
			if(!b)
			{
				String typeName = "";
				SimpleListItem simpleListItem;
				if(dbInfo.getTypeId().equals("all"))
				{
					typeName = "默认";
				}
				else if(dbInfo.getTypeId().equals("2"))
				{
					typeName = "医学";		
				}
				else if(dbInfo.getTypeId().equals("3"))
				{
					typeName = "土木建筑";		
				}				
				else if(dbInfo.getTypeId().equals("4"))
				{
					typeName = "电子信息";						
				}			
				
				if(!TextUtils.isEmpty(typeName))
				{
					simpleListItem = new SimpleListItem(dbInfo.getId(), typeName, dbInfo.isCheck());
					mWenXianDBTypeArrayList.add(simpleListItem);	
					typeIdArrayList.add(dbInfo.getTypeId());
				}
			}
		}

		// When the first record has no type id, a default entry is forced to the front and every
		// non-"all" record goes into allItems. For records typed "" and "3", the 土木建筑 entry built
		// above is relabelled in place as the checked 默认 entry with id "all".
		if (mWenXianDBArrayList != null && mWenXianDBArrayList.size() > 0 && TextUtils.isEmpty(mWenXianDBArrayList.get(0).getTypeId()))
		{
			if (mWenXianDBTypeArrayList.size() > 0 && typeIdArrayList.size() > 0)
			{
				mWenXianDBTypeArrayList.get(0).setId("all");
				mWenXianDBTypeArrayList.get(0).setCheckState(true);			
				mWenXianDBTypeArrayList.get(0).setDisplayName("默认");
				
				typeIdArrayList.set(0, "all");
			}
			else
			{
				// No entry was built, so a new default entry is added as the only one, at index 0.
				SimpleListItem simpleListItem = new SimpleListItem("all", "默认", mWenXianDBArrayList.get(0).isCheck());
				mWenXianDBTypeArrayList.add(simpleListItem);
				typeIdArrayList.add(0, "all");
			}
			
			for(int i=0;i<mWenXianDBArrayList.size();i++)
			{
				DBInfo dbInfo = mWenXianDBArrayList.get(i);
				if ("all".equals(dbInfo.getTypeId()))
				{
					continue;
				}
				SimpleListItem simpleListItem = new SimpleListItem(dbInfo.getId(), dbInfo.getName(), false);
				allItems.add(simpleListItem);
			}
		}
		

		
		// With several type entries the first 电子信息 item starts checked, otherwise the first
		// default item; this runs before sortItems, so it is the first in record order, not
		// display order.
		if (mWenXianDBTypeArrayList != null && mWenXianDBTypeArrayList.size() > 1)
		{
			if (dianZiItems != null && dianZiItems.size() > 0)
			{
				dianZiItems.get(0).setCheckState(true);
			}		
		}
		else
		{
			if(allItems != null && allItems.size()>0)
			{
				allItems.get(0).setCheckState(true);
			}
		}
		

	
		if (mWenXianDBTypeArrayList.size() > 0)
		{
			mWenXianDBTypeArrayList.get(0).setCheckState(true);
		}
		// Reorders the four item lists in place before any adapter shows them.
		sortItems();
	}
	
	/**
	 * Checks every item whose display name equals the tapped one and clears the rest, then reloads
	 * the item adapter; items sharing a name are all checked.
	 */
	private void updateAdapterList(ArrayList<SimpleListItem> items,SimpleListItem curItem)
	{
		for(int i=0;i<items.size(); i++)
		{
			if(curItem.getDisplayName().equals(items.get(i).getDisplayName()))
			{
				items.get(i).setCheckState(true);
			}
			else
			{
				items.get(i).setCheckState(false);
			}
		}
		
		mDBListAdapter.removeAll();
		mDBListAdapter.addItemArrayList(items);
		mDBListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows a list as it stands, keeping its check states; used when switching type.
	 */
	private void updateAdapterListNoChange(ArrayList<SimpleListItem> items)
	{
		mDBListAdapter.removeAll();
		mDBListAdapter.addItemArrayList(items);
		mDBListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Because "all" items are shared, clearing another list also clears them here, so callers run
	 * this before updateAdapterList sets the new check.
	 */
	private void setListItemsInit(ArrayList<SimpleListItem> items)
	{
		for(int i=0;i<items.size(); i++)
		{
			{
				items.get(i).setCheckState(false);
			}
		}
	}
	
	/**
	 * Fills the fresh item adapter once, from onCreate; curType is compared by reference, which
	 * matches its initial literal "默认", so allItems is what shows at start.
	 */
	private void initItemData()
	{
		if(curType == "默认")
		{
			mDBListAdapter.addItemArrayList(allItems);
		}
		else if(curType == "电子信息")
		{
			mDBListAdapter.addItemArrayList(dianZiItems);
		}
		else if(curType == "土木建筑")
		{
			mDBListAdapter.addItemArrayList(tuMuItems);
		}
		else if(curType == "医学")
		{
			mDBListAdapter.addItemArrayList(yiXueItems);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before init calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// init creates the adapters that updateData and initItemData fill, so this order must
		// stay.
		init();
		updateData();
		initItemData();
	}
	
	public void init()
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_resource_wenxiandb, null);	
		this.setContentView(view);
		
		mDBTypeListView = (ListView)view.findViewById(R.id.dialog_resource_wenxiandb_listview_type);
		mDBListView = (ListView)view.findViewById(R.id.dialog_resource_wenxiandb_listview_item);
		
		int textSize = mContext.getResources().getDimensionPixelSize(R.dimen.textsize_24px);
		int textColor = mContext.getResources().getColor(R.color.textcolor_191919);
		
		// Both adapters post taps to mSelfHandler, which tells them apart by comparing msg.obj
		// with these instances.
		mDBTypeListAdapter = new SimpleListAdapter(mContext, mSelfHandler,"Normal");
		mDBListAdapter = new SimpleListAdapter(mContext, mSelfHandler,"Normal");
		
		mDBTypeListAdapter.updateTextStyle(textSize, textColor);
		mDBListAdapter.updateTextStyle(textSize, textColor);
			
		mDBTypeListView.setAdapter(mDBTypeListAdapter);
		mDBListView.setAdapter(mDBListAdapter);
		
		// Sizes the dialog to 80% by 60% of the screen and, with top-left gravity, offsets it by
		// 10% and 20%, which centres it: on 1080×1920 it is 864×1152 at (108, 384).
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics(); 
		lp.width = (int) (d.widthPixels * 0.8); // 宽度
		lp.height = (int) (d.heightPixels * 0.6); // 高度
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = (int) (d.widthPixels * 0.1);
		lp.y = (int) (d.heightPixels * 0.2);
		
		dialogWindow.setAttributes(lp);		
	}
	
	/**
	 * Appends without clearing, so the adapter must be empty, as it is after init or removeAll.
	 */
	private void updateData()
	{
		mDBTypeListAdapter.addItemArrayList(mWenXianDBTypeArrayList);
		mDBTypeListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the type list with only the entry whose display name equals name checked.
	 */
	private void updateDBTypeListView(String name)
	{
		mDBTypeListAdapter.removeAll();

		for(int i=0;i<mWenXianDBTypeArrayList.size(); i++)
		{
			if(name.equals(mWenXianDBTypeArrayList.get(i).getDisplayName()))
			{
				mWenXianDBTypeArrayList.get(i).setCheckState(true);	
			}
			else
			{
				mWenXianDBTypeArrayList.get(i).setCheckState(false);
			}
		}
		
		updateData();
	}
	
	/**
	 * Lists records whose type id equals typeId with their stored check states, adding each to
	 * mWenXianDBItemArrayList as well as the adapter.
	 */
	private void updateDBItemListView(String typeId)
	{
		mDBListAdapter.removeAll();
		for(int i=0; i<mWenXianDBArrayList.size(); i++)
		{
			DBInfo dbInfo = mWenXianDBArrayList.get(i);
			if(dbInfo.getTypeId().equals(typeId))
			{
				SimpleListItem simpleListItem = new SimpleListItem(dbInfo.getId(), dbInfo.getName(),dbInfo.isCheck());
				mWenXianDBItemArrayList.add(simpleListItem);
				mDBListAdapter.addItem(simpleListItem);
				
				
			}
		}
		mDBListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Per-type item lists; as field initialisers they run before the constructor body, so they
	 * exist when the constructor fills them.
	 */
	private ArrayList<SimpleListItem> allItems = new ArrayList<>();
	private ArrayList<SimpleListItem> dianZiItems = new ArrayList<>();
	private ArrayList<SimpleListItem> tuMuItems = new ArrayList<>();
	private ArrayList<SimpleListItem> yiXueItems = new ArrayList<>();
	/**
	 * Created during construction with no Looper given, so it handles messages on the thread that
	 * built the dialog.
	 */
	private Handler mSelfHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{	
			switch(msg.what)
			{
			case 1:
				if (msg.obj == mDBTypeListAdapter)
				{
					SimpleListItem item = (SimpleListItem) msg.getData().getSerializable("com.tutor.objecttran.ser");
					// The tapped item comes in the message Bundle under this key.
					updateDBTypeListView(item.getDisplayName());
					
					// curType now drives later item taps; the list is swapped without touching
					// check marks, so an earlier pick stays visible.
					curType = item.getDisplayName();
					if("默认".equals(curType))
					{
						updateAdapterListNoChange(allItems);
					}
					else if("电子信息".equals(curType))
					{
						updateAdapterListNoChange(dianZiItems);
					}
					else if("土木建筑".equals(curType))
					{
						updateAdapterListNoChange(tuMuItems);
					}
					else if("医学".equals(curType))
					{
						updateAdapterListNoChange(yiXueItems);
					}
				}
				else if(msg.obj == mDBListAdapter)
				{
					SimpleListItem item = (SimpleListItem) msg.getData().getSerializable("com.tutor.objecttran.ser");
					// Only one database stays checked across all types: the other lists are
					// cleared first, then the tapped name is checked in the current list.
					if ("默认".equals(curType))
					{
						// 电子信息、 土木建筑、 医学全部取消选中
						setListItemsInit(dianZiItems);
						setListItemsInit(tuMuItems);
						setListItemsInit(yiXueItems);						
						updateAdapterList(allItems,item);
					}
					else if("电子信息".equals(curType))
					{
						// 默认、 土木建筑、 医学全部取消选中
						setListItemsInit(allItems);
						setListItemsInit(tuMuItems);
						setListItemsInit(yiXueItems);
						updateAdapterList(dianZiItems,item);
					}
					else if("土木建筑".equals(curType))
					{
						// 默认、 电子信息、 医学全部取消选中
						setListItemsInit(allItems);
						setListItemsInit(dianZiItems);
						setListItemsInit(yiXueItems);
						updateAdapterList(tuMuItems,item);
					}
					else if("医学".equals(curType))
					{
						// 默认、电子信息、 土木建筑全部取消选中
						setListItemsInit(allItems);
						setListItemsInit(dianZiItems);
						setListItemsInit(tuMuItems);
						updateAdapterList(yiXueItems,item);
					}
					
					mDBListAdapter.notifyDataSetChanged();
					
					// pass the selected database on to the parent
					Message mes = new Message();
					// Handler_Search_WenXian_DBSelected is the what code the parent handler receives the chosen item under.
					mes.what = TelroFenDefines.Handler_Search_WenXian_DBSelected;
					Bundle bundle = new Bundle();
					bundle.putSerializable("com.tutor.objecttran.ser", item);
					mes.setData(bundle);
					// The parent gets the tapped item, whose id is the id of the chosen record.
					mParentHandler.sendMessage(mes);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Called once from the constructor; each list holds its own references, so shared "all" items
	 * are placed independently in each list.
	 */
	private void sortItems()
	{
		sortItem(allItems);
		sortItem(dianZiItems);
		sortItem(tuMuItems);
		sortItem(yiXueItems);
	}
	
	// Items starting with a Latin letter go last, sorted case-insensitively; the others keep their order
	private void sortItem(ArrayList<SimpleListItem> curItems)
	{
		if(curItems != null && curItems.size()>0)
		{
			ArrayList<SimpleListItem> englishItems = new ArrayList<SimpleListItem>();
			ArrayList<SimpleListItem> tempEnglishItems = new ArrayList<SimpleListItem>();
			ArrayList<SimpleListItem> chineseItems = new ArrayList<SimpleListItem>();
			
			for(int i=0;i<curItems.size();i++)
			{
				if(!isEnglish(curItems.get(i).getDisplayName()))
				{
					chineseItems.add(curItems.get(i));
				}
				else
				{
					tempEnglishItems.add(curItems.get(i));
				}
			}
			
			curItems.clear();
			
			if(chineseItems.size()>0)
			{
				curItems.addAll(chineseItems);
			}
			
			if(tempEnglishItems.size()>0)
			{
				// Names are sorted and then mapped back to items; removing each matched item from
				// tempEnglishItems makes duplicate names map to distinct items. For example Web,
				// 知网, arXiv becomes 知网, arXiv, Web.
				String[] arrayList = new String[tempEnglishItems.size()];
				for(int i=0; i<tempEnglishItems.size();i++)
				{
					arrayList[i] = tempEnglishItems.get(i).getDisplayName();
				}
				Arrays.sort(arrayList, String.CASE_INSENSITIVE_ORDER);
				
				for(int i=0;i<arrayList.length;i++)
				{
					for(int j=0;j<tempEnglishItems.size();j++)
					{
						if(arrayList[i].equals(tempEnglishItems.get(j).getDisplayName()))
						{
							englishItems.add(tempEnglishItems.remove(j));
							break;
						}
					}
				}
				
				curItems.addAll(englishItems);
			}


			
		}
	}
	
	private boolean isEnglish(String str)
	{
		// True when the first character is an ASCII letter: "IEEE" gives true, "万方" and "3D" give
		// false; the pattern is compiled on every call.
		Pattern p = Pattern.compile("^[A-Za-z]+$");
		
		return p.matcher(str.substring(0, 1)).matches();
	}
}
