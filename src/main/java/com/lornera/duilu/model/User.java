/*
 * Mirrors one row of the local user table with plain fields. Unlike UserBean, userId, sex and age
 * are ints, so an unset value reads 0 rather than null.
 */
package com.lornera.duilu.model;

/**
 * 本地用户表(duilu_user_table)的一行，由db.UserControl读写
 */
public class User {

    private int userId;
    private String userName;
    /**
     * sex is an int code; whoever writes the table decides its meaning, and nothing here checks
     * it.
     */
    private int sex;
    private int age;
    private String headPic;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }
}
