package cn.solnetix.jianfen.util;

import java.util.ArrayList;
import java.util.List;

import cn.solnetix.jianfen.model.User;

/**
 * Test users for the demo user lists. Each user is made from its id, so the same id always gives
 * the same user.
 */
public class TestUtil {

    /** count users of page page: ids page * count + 1 to page * count + count. */
    public static List<User> getUserList(int page, int count) {
        List<User> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(getUser((long) page * count + i));
        }
        return list;
    }

    /** The test user with this id. */
    public static User getUser(long id) {
        User user = new User();
        user.setId(id);
        user.setName("用户" + id);
        user.setHead("");
        user.setPhone(String.valueOf(13800000000L + id));
        user.setSex((int) (id % 2));
        user.setStarred(id % 3 == 0);
        return user;
    }
}
