package com.quavoto.dto;

/**
 * The activity document of the index; its busssineData.remark is what updateDocByOne rewrites.
 */
public class LifeSubsidyActivityEsDTO {

    private BusssineData busssineData;

    public static class BusssineData {

        private String remark;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    public BusssineData getBusssineData() {
        return busssineData;
    }

    public void setBusssineData(BusssineData busssineData) {
        this.busssineData = busssineData;
    }
}
