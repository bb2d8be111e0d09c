/*
 * Wraps the xUtils DbUtils store of the local tables: user, address, cloth, wash-basket and
 * start-screen records. Each method opens the store with DbUtils.create(context), does one read or
 * write, and catches DbException. Writes then return false, the void saveCloths returns nothing,
 * and reads return null. The user and screen tables are replaced wholesale on save and read back
 * with findFirst. Basket and address rows are matched by their pid column, or by entity id for
 * column-limited updates. deleteAllUserMsg clears the user, address and basket tables together.
 */
package com.welvinia.paopao.service;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.welvinia.paopao.model.BasketClothInfo;
import com.welvinia.paopao.model.ClothInfo;
import com.welvinia.paopao.model.ScreenInfo;
import com.welvinia.paopao.model.UserAddressInfo;
import com.welvinia.paopao.model.UserInfo;

import java.util.List;

/**
 * 数据库管理类
 * 
 */
public class DbService {

	/**
	 * 删除所有用户相关信息
	 * 
	 * @param context
	 * @return
	 */
	public static boolean deleteAllUserMsg(Context context) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;

		try {
			// The three tables are cleared in this order. If one delete throws, the later tables
			// keep their rows and false is returned. Screen and cloth data are kept.
			db.deleteAll(UserInfo.class);
			db.deleteAll(UserAddressInfo.class);
			db.deleteAll(BasketClothInfo.class);
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 保存启动页信息
	 * 
	 * @param context
	 * @param screen
	 * @return
	 */
	public static boolean saveScreen(Context context, ScreenInfo screen) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;

		try {
			// The old row is deleted before saving, so getScreen's findFirst sees only this
			// record. If save then fails, the table is left empty and false is returned.
			db.deleteAll(ScreenInfo.class);
			db.save(screen);
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 得到启动页信息
	 * 
	 * @param context
	 * @return
	 */
	public static ScreenInfo getScreen(Context context) {
		ScreenInfo screen = null;

		try {
			DbUtils db = DbUtils.create(context);

			screen = db.findFirst(ScreenInfo.class);

		} catch (DbException e) {
			e.printStackTrace();
		}

		return screen;
	}

	/**
	 * 得到用户信息
	 * 
	 * @param context
	 * @return
	 */
	public static UserInfo getUser(Context context) {
		UserInfo user = null;

		try {
			DbUtils db = DbUtils.create(context);

			user = db.findFirst(UserInfo.class);

		} catch (DbException e) {
			e.printStackTrace();
		}

		return user;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param context
	 * @param user
	 * @return
	 */
	public static boolean saveUser(Context context, UserInfo user) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;

		try {
			// Same replace-then-save scheme as saveScreen. It keeps a single user row so that
			// getUser's findFirst returns the current user.
			db.deleteAll(UserInfo.class);
			db.save(user);
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 更新用户积分和洗涤金余额
	 * 
	 * @param context
	 * @param info
	 * @return
	 */
	public static boolean updateUserScore(Context context, UserInfo info) {

		DbUtils db = DbUtils.create(context);

		boolean flag = true;

		try {

			// Only the credit and washCardBalance columns are written, to the row matching the
			// entity's id. Other fields of info are ignored.
			db.update(info, "credit", "washCardBalance");

		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 保存衣物信息
	 * 
	 * @param context
	 * @param cloths
	 */
	public static void saveCloths(Context context, List<ClothInfo> cloths) {
		DbUtils db = DbUtils.create(context);

		try {
			// The cloth table is replaced as a whole. A failure is only printed; if saveAll fails
			// after deleteAll, the table stays empty.
			db.deleteAll(ClothInfo.class);
			db.saveAll(cloths);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据id得到衣物介绍
	 * 
	 * @param context
	 * @param pid
	 * @return
	 */
	public static ClothInfo getClothDesc(Context context, String pid) {
		DbUtils db = DbUtils.create(context);

		ClothInfo info = null;

		try {

			info = db.findFirst(Selector.from(ClothInfo.class).where("pid",
					"=", pid));

		} catch (DbException e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * 获取所有衣物，按rank降序
	 * 
	 * @param context
	 * @return
	 */
	public static List<ClothInfo> getAllCloth(Context context) {
		DbUtils db = DbUtils.create(context);

		List<ClothInfo> cloths = null;
		try {
			// The true argument sorts by rank in descending order.
			cloths = db.findAll(Selector.from(ClothInfo.class).orderBy("rank",
					true));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return cloths;
	}

	/**
	 * 添加衣服到预约篮中
	 * 
	 * @param context
	 * @param info
	 * @return
	 */
	public static boolean addCloth2Basket(Context context,
			BasketClothInfo info) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;

		try {

			// Basket rows are matched by pid as a string, so adding the same cloth twice merges
			// into one row instead of making a duplicate.
			BasketClothInfo basketClothInfo = db.findFirst(Selector.from(
					BasketClothInfo.class).where("pid", "=", info.getPid() + ""));

			if (basketClothInfo == null) {
				db.save(info);
			} else {
				// Counts accumulate. For example, an existing number of 2 plus an incoming 3
				// becomes 5. Only the number column is updated; the other fields of info are not
				// written for an existing row.
				basketClothInfo.setNumber(basketClothInfo.getNumber()
						+ info.getNumber());

				db.update(basketClothInfo, "number");
			}

		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 更新预约篮中衣服的个数
	 * 
	 * @param context
	 * @return
	 */
	public static boolean updateBasketNum(Context context, BasketClothInfo info) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;
		try {

			// Writes only the number column, to the row found by the entity's id. The count is
			// replaced as given, not added to.
			db.update(info, "number");

		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 得到所有预约篮中衣物
	 * 
	 * @param context
	 * @return
	 */
	public static List<BasketClothInfo> getAllBasketCloth(Context context) {
		List<BasketClothInfo> basketCloths = null;

		DbUtils db = DbUtils.create(context);

		try {
			basketCloths = db.findAll(BasketClothInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		return basketCloths;
	}

	/**
	 * 从预约篮中删除衣物
	 * 
	 * @param context
	 * @param pid
	 * @return
	 */
	public static boolean deleteBasketCloth(Context context, String pid) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;
		try {
			// Removes every basket row whose pid equals the given string. A pid with no match
			// deletes nothing and still returns true.
			db.delete(BasketClothInfo.class,
					WhereBuilder.b("pid", "=", pid + ""));
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 清空预约篮中衣物
	 * 
	 * @param context
	 * @return
	 */
	public static boolean clearBasketCloth(Context context) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;
		try {
			db.deleteAll(BasketClothInfo.class);
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 保存用户地址信息
	 * 
	 * @param context
	 * @param uai
	 * @return
	 */
	public static boolean saveUserAddress(Context context, UserAddressInfo uai) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;
		try {
			// Saves a new row without checking whether the pid already exists.
			db.save(uai);
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 批量添加地址
	 * 
	 * @param context
	 * @param uais
	 * @return
	 */
	public static boolean saveUserAddress(Context context,
			List<UserAddressInfo> uais) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;
		try {
			// The list is saved as new rows, with no de-duplication against existing ones.
			db.saveAll(uais);
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 根据地址实体类删除地址
	 * 
	 * @param context
	 * @param uai
	 */
	public static boolean deleteUserAddress(Context context, UserAddressInfo uai) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;
		try {
			db.delete(uai);
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 根据pId删除地址
	 * 
	 * @param context
	 * @param pid
	 */
	public static boolean deleteUserAddressById(Context context, String pid) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;
		try {
			// Deletes by the pid column, whereas deleteUserAddress deletes by the entity itself.
			db.delete(UserAddressInfo.class, WhereBuilder.b("pid", "=", pid));
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 得到当前选中的地址
	 * 
	 * @param context
	 * @return
	 */
	public static UserAddressInfo getUsedAddress(Context context) {

		DbUtils db = DbUtils.create(context);

		UserAddressInfo uai = null;

		try {
			// The selected address is the row whose isSelected is "1". If more than one row is
			// flagged, whichever findFirst returns first wins.
			uai = db.findFirst(Selector.from(UserAddressInfo.class).where(
					"isSelected", "=", "1"));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return uai;
	}

	/**
	 * 根据id获取相关地址信息
	 * 
	 * @param context
	 * @param pid
	 * @return
	 */
	public static UserAddressInfo getUsedAddressById(Context context, String pid) {

		DbUtils db = DbUtils.create(context);

		UserAddressInfo uai = null;

		try {
			uai = db.findFirst(Selector.from(UserAddressInfo.class).where(
					"pid", "=", pid));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return uai;
	}

	/**
	 * 更新地址被选中状态
	 * 
	 * @param context
	 * @param info
	 * @return
	 */
	public static boolean updateAddressState(Context context,
			UserAddressInfo info) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;

		try {
			// Only this row's isSelected column is written. Other addresses keep their flags, so
			// clearing a previous selection needs its own update.
			db.update(info, "isSelected");
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 更新地址
	 * 
	 * @param context
	 * @param uai
	 * @return
	 */
	public static boolean updateAddress(Context context, UserAddressInfo uai) {
		DbUtils db = DbUtils.create(context);

		boolean flag = true;

		try {
			// saveOrUpdate inserts the address if its id is not stored yet, otherwise it
			// overwrites the existing row.
			db.saveOrUpdate(uai);
		} catch (DbException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 得到所有地址信息
	 * 
	 * @param context
	 * @return
	 */
	public static List<UserAddressInfo> getAllUserAddress(Context context) {
		DbUtils db = DbUtils.create(context);

		List<UserAddressInfo> address = null;

		try {
			// The false argument sorts by id in ascending order, so addresses come back in
			// insertion order of their ids.
			address = db.findAll(Selector.from(UserAddressInfo.class).orderBy(
					"id", false));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return address;
	}

}
