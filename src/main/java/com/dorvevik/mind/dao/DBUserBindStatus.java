/*
 * Plain holder linking a bind id and type to a details id, with no logic beyond storing values.
 */
package com.dorvevik.mind.dao;

public class DBUserBindStatus {
    private Long id;
    // 绑定id
    private Integer bind_id;
    // 绑定类型
    private Integer type;
    // 详情id
    private long detailsId;


    /**
     * Leaves id, bind_id and type null but detailsId at 0, since it is a primitive long.
     */
    public DBUserBindStatus() {
    }

    public DBUserBindStatus(Long id) {
        this.id = id;
    }

    public DBUserBindStatus(Long id, Integer bind_id, Integer type, long detailsId) {
        this.id = id;
        this.bind_id = bind_id;
        this.type = type;
        this.detailsId = detailsId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getBind_id() {
        return bind_id;
    }

    public void setBind_id(Integer bind_id) {
        this.bind_id = bind_id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Never null; 0 also stands for a value that was never set.
     */
    public long getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(long detailsId) {
        this.detailsId = detailsId;
    }
}
