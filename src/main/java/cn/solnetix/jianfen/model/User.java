/*
 * A plain bean of getters and setters with no logic; TestUtil fills every field from the user's
 * id. Nothing checks the values, so sex may hold any int and strings may be null.
 */
package cn.solnetix.jianfen.model;

import zuo.biao.library.base.BaseModel;

/**
 * A user of the demo lists. sex 1 is female, any other value male.
 */
public class User extends BaseModel {

    private long id;
    private String name;
    private String head;
    private String phone;
    private int sex;
    private boolean starred;

    /**
     * Fields start as Java defaults: id 0, name, head and phone null, sex 0 (male by the class
     * rule) and starred false.
     */
    public User() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean getStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }
}
