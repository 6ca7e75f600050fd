/*
 * Keeps an in-memory map from template key to TemplateItem, which holds a class name and a
 * parameter bundle. The constructor fills the map from the template.xml resource, and
 * addDefaultTemplate later adds keys that are still missing. Lookups go by key or, in reverse, by
 * a substring of the class name. After construction the map only grows: no method removes an
 * entry, and addDefaultTemplate never overwrites one.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Xml Parser TemplateItem
 */
public class TemplateParser {
    public static final String TAG = TemplateParser.class.getName();
    /**
     * HashMap, so the iteration order seen by getTemplateKeyName and getAllTemplates is
     * unspecified.
     */
    private Map<String, TemplateItem> templates = new HashMap<String, TemplateItem>();

    public TemplateParser(Context activity) {
        parse(activity);
    }

    public TemplateItem getTemplate(String key) {
        return templates.get(key);
    }

    /**
     * Linear scan that returns the key of the first entry whose class name contains classpath as a
     * substring, so a simple class name also matches. When two keys share a class, map order
     * decides which key is returned; null means nothing matched.
     */
    public String getTemplateKeyName(String classpath) {
        for(Map.Entry<String, TemplateItem> entry: templates.entrySet()){
            String temp = entry.getValue().getClassname();
            if(temp.contains(classpath)){
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, so callers can change it without touching the map.
     */
    public ArrayList<TemplateItem> getAllTemplates() {
        ArrayList<TemplateItem> result = new ArrayList<>();
        result.addAll(templates.values());
        return result;
    }

    private void parse(Context activity) {
        if (activity == null){
            LogUtils.i(TAG, "There is no activity. Is this on the lock screen?");
            return;
        }

        Resources systemRes = activity.getResources();
        // 先按Context类所在包查找，找不到再按应用包名查找
        int templateResId = systemRes.getIdentifier("template", "xml", activity.getClass().getPackage().getName());
        if (templateResId == 0) {
            templateResId = systemRes.getIdentifier("template", "xml", activity.getPackageName());
            LogUtils.i(TAG, "template.xml missing. hybrid replace ...");
        }
        if(templateResId == 0){
            LogUtils.d(TAG, "template.xml missing....");
            return;
        }
        XmlResourceParser xmlParser = systemRes.getXml(templateResId);

        // Starting at -1 matches no event type, so the first pass only advances the parser to its
        // first real event.
        int eventType = -1;
        TemplateItem item = null;

        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.START_TAG) {
                String tagName = xmlParser.getName();

                // Each valid page becomes the current item, and the init-param elements that
                // follow attach to it until the next page. A name repeated in the XML replaces the
                // earlier item.
                if (tagName.equals("page")) {
                    String key = xmlParser.getAttributeValue(null, "name");
                    String classname = xmlParser.getAttributeValue(null, "class");

                    if(key == null || classname == null)
                    {
                        // 缺少属性的page被跳过，其后的init-param不再归属任何模板
                        item = null;
                    }
                    else
                    {
                        item = new TemplateItem(key, classname);
                        templates.put(key, item);
                    }

                } else if (tagName.equals("init-param")) { // Param Key Replace
                    String key = xmlParser.getAttributeValue(null, "name");
                    String value = xmlParser.getAttributeValue(null, "value");
                    if (item != null) {
                        // Values are stored as strings under the mapped name; for example,
                        // name="header" is stored as hl_key_header.
                        item.getBundle().putString(this.checkParamName(key), value);
                    }
                }
            }
            try {
                eventType = xmlParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void addDefaultTemplate(String key, String classpath)
    {
        if(!templates.containsKey(key))
        {
            TemplateItem item = new TemplateItem(key, classpath);
            templates.put(key, item);
        }
    }

    /**
     * 将旧参数名header/footer映射为内部使用的key
     *
     * @param key
     * @return
     */
    private String checkParamName(String key) {
        if ("header".equals(key)) {
            key = "hl_key_header";
        } else if ("footer".equals(key)) {
            key = "hl_key_footer";
        }
        return key;
    }
}
