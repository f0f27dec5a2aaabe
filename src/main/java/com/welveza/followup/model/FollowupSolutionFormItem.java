/*
 * Describes one timed step of a follow-up plan. Its timing is kept as a JSON-serialized
 * SolutionRemindFormDate string, and its contents as a list of FollowupSolutionFormContent,
 * alongside order, status and type codes. Two factories build the default rows used when plans are
 * created, pulling display text from the application singleton. Being Serializable lets plans
 * carry items through a Parcel, and equality follows itemId when both items have a nonzero id.
 */
package com.welveza.followup.model;

import com.alibaba.fastjson.JSON;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 随访方案表单数据
 */

public class FollowupSolutionFormItem implements Serializable {
    private String name;
    private int itemId;
    private String json;
    private int orderNum;
    /**
     * A string code; both factories set "1".
     */
    private String status;
    private int solutionItemType; // 随访方案表单类型
    private List<FollowupSolutionFormContent> contents;


    private int type; // 表单或患者教育的分类
    private String beforeOrAfter;

    /**
     * Parallel arrays indexed by row position in createFirstUseDefaultDataRow: row 0 gets week 0,
     * 0 days and the first content string; row 1 gets week 1, 7 days and the second. Each must
     * hold at least two entries for that loop.
     */
    private static int[] weeks = {0, 1};
    private static int[] totalDays = {0, 7};
    /**
     * Filled when the class initializes, from the application singleton, so the application
     * instance must exist before this class is first used.
     */
    private static String[] itemContents = {
            XSLApplicationLike.getInstance().getString(R.string.default_solution_item_content_one),
            XSLApplicationLike.getInstance().getString(R.string.default_solution_item_content_two),
    };

    /**
     * 自定义表单
     * 创建形式：默认一条，提醒时间为两周（14天）
     */
    public static FollowupSolutionFormItem createDefaultDataRow() {
        FollowupSolutionFormItem item = new FollowupSolutionFormItem();
        item.setName("");
        SolutionRemindFormDate date = new SolutionRemindFormDate();
        date.setWeek(2);
        date.setTotalDays(14);
        item.setJson(JSON.toJSONString(date));
        // The blank name set above is replaced by the period template filled with the date's text.
        // The order 0 set below is renumbered by createDefaultSolutionForCreation.
        item.setName(String.format(XSLApplicationLike.getInstance().getString(R.string.followup_solution_defined_date_period), date.toString()));
        item.setStatus("1");
        item.setOrderNum(0);
        item.setBeforeOrAfter("2");// 默认选择之后
        item.setSolutionItemType(1);//表单类型
        item.setType(1);//默认表单同步的表单
        // Each default row starts with exactly one content entry, whose name is blank.
        List<FollowupSolutionFormContent> contents = new ArrayList<>();
        FollowupSolutionFormContent content = new FollowupSolutionFormContent();
        content.setName("");
        contents.add(content);
        item.setContents(contents);
        return item;
    }

    /**
     * 创建首次使用的默认方案数据
     */
    public static List<FollowupSolutionFormItem> createFirstUseDefaultDataRow() {
        List<FollowupSolutionFormItem> items = new ArrayList<>();
        // Builds two rows whose timing and content text come from the static arrays at the same
        // index, with orderNum 1 and 2.
        for (int i = 0; i < 2; i++) {
            FollowupSolutionFormItem item = new FollowupSolutionFormItem();
            item.setName("");

            item.setStatus("1");
            item.setOrderNum(i + 1);
            item.setSolutionItemType(1);//表单类型
            item.setType(1);//默认表单同步的表单
            item.setBeforeOrAfter("2");// 默认选择之后

            List<FollowupSolutionFormContent> contents = new ArrayList<>();
            FollowupSolutionFormContent content = new FollowupSolutionFormContent();
            content.setName(itemContents[i]);
            SolutionRemindFormDate date = new SolutionRemindFormDate();
            date.setWeek(weeks[i]);
            date.setTotalDays(totalDays[i]);
            contents.add(content);
            // Example: row 1 stores week 1 and totalDays 7 in its JSON, and its name is built from
            // that same date.
            item.setJson(JSON.toJSONString(date));
            item.setName(String.format(XSLApplicationLike.getInstance().getString(R.string.followup_solution_defined_date_period), date.toString()));
            item.setContents(contents);
            items.add(item);
        }
        return items;
    }

    public String getBeforeOrAfter() {
        return beforeOrAfter;
    }

    public void setBeforeOrAfter(String beforeOrAfter) {
        this.beforeOrAfter = beforeOrAfter;
    }

    @Override
    public boolean equals(Object obj) {
        // Items with a nonzero itemId compare by id alone. An id of 0 on either side falls back to
        // identity equality from Object.
        if (this.itemId != 0 && obj != null && obj instanceof FollowupSolutionFormItem) {
            FollowupSolutionFormItem o = (FollowupSolutionFormItem) obj;
            if (o.itemId != 0) {
                return o.itemId == this.itemId;
            }
        }
        return super.equals(obj);
    }

    public List<FollowupSolutionFormContent> getContents() {
        return contents;
    }

    public void setContents(List<FollowupSolutionFormContent> contents) {
        this.contents = contents;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public int getSolutionItemType() {
        return solutionItemType;
    }

    public void setSolutionItemType(int solutionItemType) {
        this.solutionItemType = solutionItemType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
