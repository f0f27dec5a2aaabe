package com.welveza.followup.serverOrder.model;

import java.util.List;

/**
 * One single-choice input of an order start form: the field it fills, its label and its choices.
 */
public class OrderInput {
    private String fieldName;
    private String label;
    private List<SelectValuesBean> selectValues;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<SelectValuesBean> getSelectValues() {
        return selectValues;
    }

    public void setSelectValues(List<SelectValuesBean> selectValues) {
        this.selectValues = selectValues;
    }

    public SelectValuesBean getSelectValue(int index) {
        return selectValues.get(index);
    }

    /**
     * One choice: its label, the value sent and whether it is preselected.
     */
    public static class SelectValuesBean {
        private String label;
        private String value;
        private boolean selected;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isSelected() {
            return selected;
        }

    }

}
