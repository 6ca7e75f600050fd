/*
 * Shows one to three linked scrolling wheels in a Weex component and reports what the user picks.
 * Setting the "pickerData" property parses a JSON tree and builds one text adapter per column. The
 * second and third columns come from the "values" of the node picked in the column before,
 * starting at the positions held in location. It then rebuilds the wheels inside the host layout
 * and attaches change listeners. Those listeners refill the later columns, set them back to index
 * 0, and fire "selectedChange" events, using two flag fields to hold back events caused by these
 * resets. Script code can read the indices with getSelectedItem or move the wheels with
 * setSelectedIndex.
 */
package com.wellebex.jsnative.extend.component.multiPicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.jsnative.R;
import com.wellebex.jsnative.extend.component.multiPicker.widget.OnWheelChangedListener;
import com.wellebex.jsnative.extend.component.multiPicker.widget.WheelView;
import com.wellebex.jsnative.extend.component.multiPicker.widget.adapters.ArrayAdapter;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.dom.WXStyle;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.ui.view.GmuLinearLayout;
import org.apache.weex.utils.WXDeviceUtils;
import org.apache.weex.utils.WXUtils;

/**
 * Expects data shaped as key/values nodes: for two columns each entry has a "key" and a "values"
 * list of strings; for three columns the "values" are themselves nodes with "key" and a string
 * "values" list.
 */
public class MultiPickerComponent extends WXComponent {

	private WheelView WheelView_1;
	private WheelView WheelView_2;
	private WheelView WheelView_3;
	/**
	 * Start index for each column when pickerData is next applied; setSelectedIndex writes it, and
	 * the adapters and wheels are placed from it.
	 */
	private int[] location={0,0,0};
	/**
	 * Column count from the "columns" field; 1 and 2 choose those layouts, and in the shown code
	 * any value of 3 or more shows all three wheels.
	 */
	private int multinum=1;
	private JSONArray multipicker1;
	private JSONArray multipicker2;
	private JSONArray multipicker3;
	/**
	 * Top-level "data" array for two or three columns; the listeners read it again to find the
	 * children of the picked node, while the one-column case keeps its list in multipicker1
	 * instead.
	 */
	private JSONArray jsonarray;
	private ArrayAdapter hourAdapter;
	private ArrayAdapter minuteAdapter;
    private ArrayAdapter secondsAdapter;
	/**
	 * Set when wheel 1's listener moves wheel 2 off a nonzero item; the next change on wheel 2 or
	 * wheel 3 clears it instead of firing an event.
	 */
	private Boolean changeEvent_1=false;
	/**
	 * Set when a reset moves wheel 3 off a nonzero item; wheel 3's listener clears it and skips
	 * one event.
	 */
	private Boolean changeEvent_2=false;
	protected GmuLinearLayout mContent;
	protected Context mcontext;
	public MultiPickerComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
		super(instance, parent, basicComponentData);
	}

	@Override
	protected View initComponentHostView(Context context) {
		// Kept because setProperty and setTextSize build adapters and wheels with this context, so
		// the host view must exist before pickerData is applied.
		mcontext = context;
		mContent = new GmuLinearLayout(context);
		mContent.setId(ResUtil.generateId());
		return mContent;
	}

	@Override
	protected boolean setProperty(String key, Object param) {
		
		
		// Any other key goes straight to the base class; pickerData is handled here and then also
		// passed on to it.
		if("pickerData".equals(key)) {
			JSONObject jsonStr = null;
			if (param instanceof String) {
				jsonStr = WXUtils.getJSONObject((String) param);
			} else if (param instanceof JSONObject) {
				jsonStr = (JSONObject) param;
			}
			if (jsonStr != null) {
				String multi=jsonStr.getString("columns");
				// Integer.parseInt throws if "columns" is missing or not a number, so that field
				// is required.
				multinum=Integer.parseInt(multi);
				if(multinum==1) {
					multipicker1=jsonStr.getJSONArray("data");
					
					    // A missing "data" array gives a single empty-string row, so the wheel
					    // still has an adapter; a null entry inside the array leaves a null label
					    // at that index.
					    if(multipicker1!=null) {
					        String[] multiString=new String[multipicker1.size()];//小时）
							for (int i = 0; i < multipicker1.size(); i++) {
								if(multipicker1.getJSONObject(i)!=null) {
									multiString[i] = multipicker1.getJSONObject(i).getString("key");
								}
							}
							hourAdapter = new ArrayAdapter(mcontext,multiString, location[0]);
					}else {
						 String[] multiString=new String[] {""};//小时）
				         hourAdapter = new ArrayAdapter(mcontext,multiString, location[0]);
					}
					    setTextSize(hourAdapter);
					    hourAdapter.setTextColor(Color.parseColor("#c64a79"));
				}else if(multinum==2) {
					// For two columns, the first wheel shows each entry's "key" and the second
					// shows the plain strings in the "values" of the entry at location[0].
					jsonarray=jsonStr.getJSONArray("data");
					
					  if(jsonarray!=null) {
						  String[] jsonString=new String[jsonarray.size()];//小时）
							for (int i = 0; i < jsonarray.size(); i++) {
								if(jsonarray.getJSONObject(i)!=null) {
									jsonString[i] = jsonarray.getJSONObject(i).getString("key");
								}
							}
							hourAdapter = new ArrayAdapter(mcontext,jsonString,location[0]);
					}else {
						 String[] jsonString=new String[] {""};//小时）
				         hourAdapter = new ArrayAdapter(mcontext,jsonString, location[0]);
					}
					    setTextSize(hourAdapter);
					    hourAdapter.setTextColor(Color.parseColor("#c64a79"));
					    // Example: data [{key:"A",values:["a1","a2"]},{key:"B",values:["b1"]}]
					    // with location {1,0,0} gives wheel 1 ["A","B"] and wheel 2 ["b1"].
					    if(jsonarray!=null) {
                    	    if(jsonarray.getJSONObject(location[0])!=null) {
                    		    multipicker2=jsonarray.getJSONObject(location[0]).getJSONArray("values");
                    	    }
					    }
					    
					 if(multipicker2!=null) {
						 String[] multiString1=new String[multipicker2.size()];//分钟
						 for (int i = 0; i < multipicker2.size(); i++) {
							 multiString1[i] = multipicker2.getString(i);
						    }
						  minuteAdapter = new ArrayAdapter(mcontext, multiString1,location[1]);//分钟
					 }else {
						 String[] multiString1=new String[] {""};//分钟）
						 minuteAdapter = new ArrayAdapter(mcontext,multiString1, location[1]);
					 }
					 setTextSize(minuteAdapter);
					minuteAdapter.setTextColor(Color.parseColor("#c64a79"));
					
				}else if(multinum==3) {
					// Three columns go one level deeper: the second column shows the "key" of each
					// child of data[location[0]], and the third shows the strings under that
					// child's own "values".
					jsonarray=jsonStr.getJSONArray("data");
					
					if(jsonarray!=null) {
						String[] jsonString=new String[jsonarray.size()];
						for (int i = 0; i < jsonarray.size(); i++) {
							if(jsonarray.getJSONObject(i)!=null) {
								jsonString[i] = jsonarray.getJSONObject(i).getString("key");
							}
						}
						hourAdapter = new ArrayAdapter(mcontext,jsonString,location[0]);
					}else {
						 String[] jsonString=new String[] {""};//小时）
				         hourAdapter = new ArrayAdapter(mcontext,jsonString, location[0]);
					}
					    setTextSize(hourAdapter);
					    hourAdapter.setTextColor(Color.parseColor("#c64a79"));
					    if(jsonarray!=null) {
                    	    if(jsonarray.getJSONObject(location[0])!=null) {
                    		    multipicker2=jsonarray.getJSONObject(location[0]).getJSONArray("values");
                    	    }
					    }
					    if(multipicker2!=null) {
							 String[] secondsString=new String[multipicker2.size()];
							 for (int i = 0; i < multipicker2.size(); i++) {
								 if(multipicker2.getJSONObject(i)!=null) {
									 secondsString[i] = multipicker2.getJSONObject(i).getString("key");
								 }
							 }
							  minuteAdapter = new ArrayAdapter(mcontext, secondsString,location[1]);//分钟
						 }else {
							 String[] secondsString=new String[] {""};//分钟）
							 minuteAdapter = new ArrayAdapter(mcontext,secondsString, location[1]);
						 }
						 setTextSize(minuteAdapter);
					     minuteAdapter.setTextColor(Color.parseColor("#c64a79"));
					     // Each level is checked for null before going deeper, so a missing level
					     // leaves multipicker3 as it was and the third column falls back to one
					     // empty row.
					     if(jsonarray!=null) {
						     if(jsonarray.getJSONObject(location[0])!=null) {
						    	 if(jsonarray.getJSONObject(location[0]).getJSONArray("values")!=null) {
						    	      if(jsonarray.getJSONObject(location[0]).getJSONArray("values").
						    	    		  getJSONObject(location[1])!=null) {
						    	    	  multipicker3=jsonarray.getJSONObject(location[0]).getJSONArray("values").
							    	    		  getJSONObject(location[1]).getJSONArray("values");
						    	      }
						    	 }
						     }
					     }
					     if(multipicker3!=null) {
							 String[] thirdString=new String[multipicker3.size()];//秒
							 for (int i = 0; i < multipicker3.size(); i++) {
								  thirdString[i] = multipicker3.getString(i);
							    }
							  secondsAdapter = new ArrayAdapter(mcontext, thirdString,location[2]);
						 }else {
							 String[] thirdString=new String[] {""};
							 secondsAdapter = new ArrayAdapter(mcontext,thirdString, location[2]);
						 }
					     setTextSize(secondsAdapter);
					     secondsAdapter.setTextColor(Color.parseColor("#c64a79"));
				}	
			}
			
			// Weight 1 on shared params makes the visible wheels split the row width evenly; a
			// GONE wheel takes no space.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.gravity=Gravity.CENTER;
			// New wheels are made on every pickerData update, so listeners are never added twice;
			// the old wheels are dropped by removeAllViews below.
			WheelView_1=new WheelView(mcontext);
			WheelView_2=new WheelView(mcontext);
			WheelView_3=new WheelView(mcontext);
			WheelView_1.setLayoutParams(params);
			WheelView_2.setLayoutParams(params);
			WheelView_3.setLayoutParams(params);
			WheelView_1.setVisibleItems(3);
			WheelView_2.setVisibleItems(3);
			WheelView_3.setVisibleItems(3);
			if(multinum==1) {
				WheelView_1.setVisibility(View.VISIBLE);
				WheelView_2.setVisibility(View.GONE);
				WheelView_3.setVisibility(View.GONE);
			}
			if(multinum==2) {
				WheelView_1.setVisibility(View.VISIBLE);
				WheelView_2.setVisibility(View.VISIBLE);
				WheelView_3.setVisibility(View.GONE);
			}
			if(multinum>=3) {
				WheelView_1.setVisibility(View.VISIBLE);
				WheelView_2.setVisibility(View.VISIBLE);
				WheelView_3.setVisibility(View.VISIBLE);
			}
			
			// Hidden wheels still get whatever adapter is held, which may be one built by an
			// earlier pickerData update.
			WheelView_1.setViewAdapter(hourAdapter);
			WheelView_2.setViewAdapter(minuteAdapter);
			WheelView_3.setViewAdapter(secondsAdapter);
			// The adapters were already built from these same positions, so the visible rows and
			// the stored location agree.
			WheelView_1.setCurrentItem(location[0]);
			WheelView_2.setCurrentItem(location[1]);
			WheelView_3.setCurrentItem(location[2]);
			mContent.removeAllViews();
			mContent.addView(WheelView_1);
			mContent.addView(WheelView_2);
			mContent.addView(WheelView_3);
			
		   
		
			// Picking a new first-column item changes which lists the later columns show, so this
			// listener rebuilds them and sets them back to index 0 before it reports the change.
			WheelView_1.addChangingListener(new OnWheelChangedListener() {
				

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Cleared first so a missing node cannot leave the previous parent's list
					// behind in the rebuilt columns.
					multipicker2=null;
					multipicker3=null;
					if(multinum == 2) {
						// The flag is raised only when the reset really moves wheel 2; wheel 2's
						// listener then swallows that one change rather than reporting a move the
						// user did not make.
						if(WheelView_2.getCurrentItem()!=0) {
							changeEvent_1=true;
						}
						WheelView_2.setCurrentItem(0);
						if(jsonarray!=null) {
							if(jsonarray.getJSONObject(WheelView_1.getCurrentItem())!=null) {
								multipicker2=jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values");
							}
						}
						 if(multipicker2!=null) {
							String[] pickerString1=new String[multipicker2.size()];//分钟
							 for (int i = 0; i < multipicker2.size(); i++) {
								 pickerString1[i] = multipicker2.getString(i);
							    }
							  minuteAdapter = new ArrayAdapter(mcontext, pickerString1,0);//设置value
						 }else {
							 String[] multiString1=new String[] {""};//分钟）
							 minuteAdapter = new ArrayAdapter(mcontext,multiString1, 0);
						 }
						 setTextSize(minuteAdapter);
						  minuteAdapter.setTextColor(Color.parseColor("#c64a79"));
						  WheelView_2.setViewAdapter(minuteAdapter);
					}
					// The same rebuild for three columns, except that the second column reads
					// child "key" fields and the third is filled from the first child of the new
					// parent.
					if(multinum>=3) {
						if(WheelView_2.getCurrentItem()!=0) {
							changeEvent_1=true;
						}
						if(WheelView_3.getCurrentItem()!=0) {
							changeEvent_2=true;
						}
						WheelView_2.setCurrentItem(0);
						WheelView_3.setCurrentItem(0);
						if(jsonarray!=null) {
							if(jsonarray.getJSONObject(WheelView_1.getCurrentItem())!=null) {
								multipicker2=jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values");
							}
						}
						if(multipicker2!=null) {
							String[] pickerString1=new String[multipicker2.size()];//分钟
							 for (int i = 0; i < multipicker2.size(); i++) {
								 pickerString1[i] = multipicker2.getJSONObject(i).getString("key");
							    }
							  minuteAdapter = new ArrayAdapter(mcontext, pickerString1,0);//分钟设置分钟
						 }else {
							 String[] multiString1=new String[] {""};//分钟）
							 minuteAdapter = new ArrayAdapter(mcontext,multiString1, 0);
						 }
						 setTextSize(minuteAdapter);
						  minuteAdapter.setTextColor(Color.parseColor("#c64a79"));
						  if(jsonarray!=null) {
							  if(jsonarray.getJSONObject(WheelView_1.getCurrentItem())!=null) {
								  if(jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values")!=null) {
								    	 // The size check keeps getJSONObject(0) from being called
								    	 // on an empty child list; with no children the third
								    	 // column gets one empty row.
								    	 if(jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").size()>0&&jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").getJSONObject(0)!=null) {
								    		 multipicker3=jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").getJSONObject(0).getJSONArray("values");
								    	 }
							    	 }
								  }
							 }
							
							if(multipicker3!=null) {
								String[] pickerString2=new String[multipicker3.size()];//秒
								 for (int i = 0; i < multipicker3.size(); i++) {
									 pickerString2[i] = multipicker3.getString(i);
								    }
								  secondsAdapter = new ArrayAdapter(mcontext, pickerString2,0);///设置秒
							 }else {
								 String[] multiString2=new String[] {""};
								 secondsAdapter = new ArrayAdapter(mcontext,multiString2, 0);
							 }
						 setTextSize(secondsAdapter);
						  secondsAdapter.setTextColor(Color.parseColor("#c64a79"));;
					      WheelView_2.setViewAdapter(minuteAdapter);
					      WheelView_3.setViewAdapter(secondsAdapter);
					}
					// Sent after the later columns are reset, with the column name "one" and the
					// new index of wheel 1.
					Map<String, Object> params = new HashMap();
					 params.put("column", "one");
					 params.put("index", WheelView_1.getCurrentItem());
					 fireEvent("selectedChange", params);
				}
			});
			// A change on wheel 2 reports itself unless wheel 1's reset raised the flag, and for
			// three columns it also reloads the third column from the newly picked child.
			WheelView_2.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					multipicker3=null;
					if(!changeEvent_1) {
						 Map<String, Object> params = new HashMap();
						 params.put("column", "two");
						 params.put("index", WheelView_2.getCurrentItem());
						 fireEvent("selectedChange", params);
					}else {
						changeEvent_1=false;
					}
					// Example: with wheel 1 on entry 0 and wheel 2 moved to child 2, the third
					// column becomes data[0].values[2].values, starting at index 0.
					if(multinum>=3) {
						if(WheelView_3.getCurrentItem()!=0) {
							changeEvent_2=true;
						}
						// Wheel 3 is reset before its adapter is swapped; changeEvent_2 marks a
						// reset from a nonzero item so wheel 3's listener does not report it.
						WheelView_3.setCurrentItem(0);
						if(jsonarray!=null) {
							 if(jsonarray.getJSONObject(WheelView_1.getCurrentItem())!=null) {
							    	 if(jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values")!=null) {
							    		 if(jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values").getJSONObject(WheelView_2.getCurrentItem())!=null) {
							    			 multipicker3=jsonarray.getJSONObject(WheelView_1.getCurrentItem()).getJSONArray("values")
							    					 .getJSONObject(WheelView_2.getCurrentItem()).getJSONArray("values");
							    		 }
							    	 }
							    }
								}
						if(multipicker3!=null) {
							 String[] pickerString1=new String[multipicker3.size()];//秒
							 for (int i = 0; i < multipicker3.size(); i++) {
								 pickerString1[i] = multipicker3.getString(i);
							    }
							  secondsAdapter = new ArrayAdapter(mcontext, pickerString1,0);//m秒
						 }else {
							 String[] multiString1=new String[] {""};//秒
							 secondsAdapter = new ArrayAdapter(mcontext,multiString1, 0);
						 }
						 setTextSize(secondsAdapter);
						  secondsAdapter.setTextColor(Color.parseColor("#c64a79"));;
					      WheelView_3.setViewAdapter(secondsAdapter);
					}
					
				}
			});
			WheelView_3.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
					// Either flag holds back this event, and both are cleared at once, so one
					// skipped change uses up every pending flag.
					if(!changeEvent_1&&!changeEvent_2) {
						 Map<String, Object> params = new HashMap();
						 params.put("column", "three");
						 params.put("index", WheelView_3.getCurrentItem());
						 fireEvent("selectedChange", params);
					}else {
						changeEvent_1=false;
						changeEvent_2=false;
					}
				}
			});
		}
		// The result comes from the base class for every key, pickerData included.
		return super.setProperty(key, param);
	}
	
	/**
	 * Runs off the UI thread and reads the wheel positions directly; the wheels exist only after
	 * pickerData has been set.
	 */
	@JSMethod(uiThread=false)
	public void getSelectedItem(JSCallback callBack){
		JSONArray result=new JSONArray();
	    if(multinum==1) {
	    	result.add(WheelView_1.getCurrentItem()+"");
		}
		if(multinum==2) {
			result.add(WheelView_1.getCurrentItem()+"");
			result.add(WheelView_2.getCurrentItem()+"");
		   }
		if(multinum>=3) {
				result.add(WheelView_1.getCurrentItem()+"");
		        result.add(WheelView_2.getCurrentItem()+"");
		        result.add(WheelView_3.getCurrentItem()+"");
		    }
	    callBack.invoke(result);
			
		}
		
	/**
	 * Fills location from the leading entries of a one-to-three item array, parsing each entry's
	 * text, so [2,"1"] sets location to {2,1,kept}; a null or longer array changes nothing but the
	 * wheels are still set again.
	 */
	@JSMethod(uiThread=true)
	public void setSelectedIndex(JSONArray param){
		if(param!=null&&param.size()==1) {
			location[0]=Integer.parseInt(param.get(0).toString());
		}else if(param!=null&&param.size()==2) {
			location[0]=Integer.parseInt(param.get(0).toString());
			location[1]=Integer.parseInt(param.get(1).toString());
		}else if(param!=null&&param.size()==3) {
			location[0]=Integer.parseInt(param.get(0).toString());
			location[1]=Integer.parseInt(param.get(1).toString());
			location[2]=Integer.parseInt(param.get(2).toString());
		}
		
		// Before pickerData builds the wheels the positions are only stored, and the next build
		// starts from them; the three wheels are created together, so checking wheel 1 covers all
		// three.
		if(WheelView_1!=null) {
			WheelView_1.setCurrentItem(location[0]);
			WheelView_2.setCurrentItem(location[1]);
			WheelView_3.setCurrentItem(location[2]);
		}
	}
	
			
	/**
	 * 设置大小适配
	 * @param arrayAdapter
	 */
	private void setTextSize(ArrayAdapter arrayAdapter) {
		// isFlodingScreenOpen is a Boolean, so it is null-checked before unboxing; only when
		// auto-resize and that flag are both true does the font size come from the component's
		// styles at the instance's viewport width.
		if (WXDeviceUtils.isAutoResize(mcontext) && null!=WXSDKInstance.isFlodingScreenOpen && WXSDKInstance.isFlodingScreenOpen) {
			int size = WXStyle.getFontSize(getStyles(), getInstance().getInstanceViewPortWidth());
			arrayAdapter.setTextSize(size);
		}else {
			// Otherwise every column uses the wheeltextsize dimension from resources, which is
			// already in pixels.
			float size = mcontext.getResources().getDimension(R.dimen.wheeltextsize);
			arrayAdapter.setTextSize(size);
		}
		
		
	}
	
	

}
