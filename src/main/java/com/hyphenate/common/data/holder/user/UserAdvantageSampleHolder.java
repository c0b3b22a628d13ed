/*
 * Supplies the list of personal-advantage template items: it reads a JSON list cached in shared
 * preferences, fetches the list from the static-data API, and falls back to a built-in list of
 * nine samples when nothing else is available. getDataFromDisk and loadDataInDisk use one
 * preference key taken from CommonDataType.ADV_TEMPLATE. The shared INSTANCE and the static
 * localContent list are the state that other code reaches.
 */
package com.hyphenate.common.data.holder.user;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.common.api.StaticDataApiImpl;
import com.hyphenate.common.data.CommonDataType;
import com.hyphenate.common.data.holder.BasicDataHolder;
import com.hyphenate.common.model.AdvItem;
import com.hyphenate.common.model.ResponseBody;
import com.hyphenate.common.utils.JsonUtil;
import com.hyphenate.common.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人优势模板数据的缓存类
 * 没有可用数据时使用本地内置的模板
 */

public class UserAdvantageSampleHolder extends BasicDataHolder<List<AdvItem>> {

    public static final UserAdvantageSampleHolder INSTANCE = new UserAdvantageSampleHolder();

    /**
     * getDataNonNull returns this same list object, so a caller that changes the returned list
     * also changes the fallback seen by every later call.
     */
    public static final List<AdvItem> localContent = new ArrayList<>();

    static {

        // The nine built-in items, each a title and a description, are filled in once when the
        // class loads.
        AdvItem advItem1 = AdvItem.newInstance("Java", "Java基础扎实，理解IO、多线程、集合等基础框架；熟悉Linux系统和Spring；具备优秀的逻辑思维能力，对解决问题充满热情，善于分析和解决问题。");
        localContent.add(advItem1);

        AdvItem advItem2 = AdvItem.newInstance("Web前端", "熟练掌握JavaScript、CSS、HTML、React、Rudux相关技术；具有良好学习能力和沟通能力，有较强的责任心和团队合作精神。");
        localContent.add(advItem2);

        AdvItem advItem3 = AdvItem.newInstance("测试工程师", "熟悉软件测试理论，能根据项目的测试需求编写测试计划、测试方案、测试用例；熟练掌握Shell语言，并开发相应的测试脚本。");
        localContent.add(advItem3);

        AdvItem advItem4 = AdvItem.newInstance("平面设计", "有丰富的手绘及平面设计经验，熟练使用PS、CDR、AI、C4D等各类工具；有良好的审美和用户思维，懂潮流，有创意，能迅速了解需求完成工作。");
        localContent.add(advItem4);

        AdvItem advItem5 = AdvItem.newInstance("UI", "熟练使用PS、AI等设计软件；有扎实的美术功底和审美，能有效手绘各类图标； 对UI交互设计有一定的心得，能把握不同的UI设计风格。");
        localContent.add(advItem5);

        AdvItem advItem6 = AdvItem.newInstance("新媒体运营", "熟悉自媒体运营工具，有品宣思维；较好的活动策划能力，能策划品牌、主题线上活动。");
        localContent.add(advItem6);

        AdvItem advItem7 = AdvItem.newInstance("网络营销", "能够熟练使用各种网络交流工具；有目标感，有良好的客户服务意识；热爱销售工作，有很强的抗压能力。");
        localContent.add(advItem7);

        AdvItem advItem8 = AdvItem.newInstance("产品经理", "熟悉CDP、营销云等企业级营销类产品，熟悉在线营销行业和企业营销；能理解、挖掘客户需求；能够协调各方资源跨团队推进项目落地。");
        localContent.add(advItem8);

        AdvItem advItem9 = AdvItem.newInstance("会计", "精通账务处理，熟练使用财务软件和办公软件；有丰富的财务经验、熟悉国家法规和税收政策。");
        localContent.add(advItem9);
    }

    /**
     * Does nothing, so a cached template list stays in preferences after a clear.
     */
    @Override
    public void clearDataInDisk(Context context) {

    }

    @Override
    public List<AdvItem> getDataFromDisk(Context context) {
        // The key is only the enum constant's name, with no uuid appended, so every account on the
        // device shares one cached template list.
        String sfString = SharedPreUtil.getString(context, CommonDataType.ADV_TEMPLATE.name());
        // A missing or empty stored string returns null, which reports that there is no disk data.
        if (TextUtils.isEmpty(sfString)) {
            return null;
        }
        return JsonUtil.getEntityList(sfString, AdvItem.class);
    }

    @Override
    public List<AdvItem> getDataFromServer(Context context) {
        ResponseBody<List<AdvItem>> body = StaticDataApiImpl.getInstance()
                .getAdvSamples();
        // A null body or any code other than 200 yields null. A 200 response whose data is null
        // also ends up returning null.
        if (body == null || body.getCode() != 200) {
            return null;
        }
        return body.getData();
    }

    @Override
    public List<AdvItem> getDataNonNull(Context context) {
        List<AdvItem> result = getData(context);
        // A null result from getData is replaced by the built-in list, so callers always receive a
        // non-null list.
        return result == null ? localContent : result;
    }

    @Override
    public void loadDataInDisk(List<AdvItem> data, Context context) {
        // Serializes the whole list and overwrites the value under the same key that
        // getDataFromDisk reads.
        SharedPreUtil.putString(context, CommonDataType.ADV_TEMPLATE.name(),
                JsonUtil.toJson(data));
    }
}
