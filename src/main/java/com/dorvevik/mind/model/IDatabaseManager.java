/*
 * Declares the local storage contract for users, user details, addresses, link men, contacts, cart
 * goods, UserInfo2 voice records, DBUserCoupon bind status, a single setting record and invoices.
 * Callers depend only on these signatures, so most record kinds get their own insert-or-update,
 * lookup and delete methods. Ids are boxed Long for users, details and addresses but primitive
 * long for cart, voice and invoice rows, so only the former accept null.
 */
package com.dorvevik.mind.model;

import com.dorvevik.mind.dao.DBAddress;
import com.dorvevik.mind.dao.DBContact;
import com.dorvevik.mind.dao.DBGoods;
import com.dorvevik.mind.dao.DBInvoice;
import com.dorvevik.mind.dao.DBLinkMan;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserCoupon;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.dao.UserInfo2;

import java.util.List;
import java.util.Set;

public interface IDatabaseManager {

	/**
	 * 添加认购单或者更新购物车商品中的数据
	 *
	 * @param goods
	 */
	public abstract void addOrUpdateCart(final DBGoods goods);

	public abstract void dropDatabase();

	/**
	 * 插入或者更新联系人
	 *
	 * @param data
	 * @return
	 */
	public abstract boolean insertOrUpdateLinkMan(
			final DBLinkMan data);

	/**
	 * 插入数据到数据库
	 *
	 * @param newUser
	 * @return
	 */
	public abstract DBUser insertUser(final DBUser newUser);

	/**
	 * 插入数据到数据库
	 *
	 * @param userDetails
	 * @return
	 */
	public abstract DBUserDetails insertOrUpdateUserDetails(
			final DBUserDetails userDetails);

	/**
	 * 添加地址列表
	 *
	 * @param users
	 */
	public abstract void bulkInsertAddress(final Set<DBAddress> users);

	/**
	 * 插入或者更新地址
	 *
	 * @param data
	 */
	public abstract void insertOrUpdateAddress(final DBAddress data);

	/**
	 * 更新用户详情
	 *
	 * @param newUserDetails
	 */
	public abstract void updateUserDetails(
			final DBUserDetails newUserDetails);

	/**
	 * Declares no return value, unlike insertUser and insertOrUpdateUserDetails, so callers get
	 * nothing back to confirm the update.
	 */
	public abstract void updateAddresss(final DBAddress newUser);

	/**
	 * 更新用户
	 *
	 * @param newUser
	 */
	public abstract void updateUser(final DBUser newUser);

	/**
	 * 根据ID删除数据库里
	 *
	 * @param id
	 * @return
	 */
	public abstract boolean deleteUserById(final Long id);

	public abstract void deleteUserDetailsById(Long id);

	/**
	 * 根据ID删除数据库中地址
	 *
	 * @param address_id
	 */
	public abstract void deleteAddressById(Long address_id);

	/**
	 * 删除所有用户
	 */
	public abstract void deleteUsers();

	public abstract void closeDbConnections();

	/**
	 * 查询所有用户
	 *
	 * @return
	 */
	public abstract List<DBUser> listUsers();

	/**
	 * 根据用户ID去查询用户
	 */
	public abstract DBUser getUserById(final Long userId);

	/**
	 * 根据用户的userId去查询用户详情
	 */
	public abstract DBUserDetails getDBUserDetailById(final Long userId);

	public abstract List<DBLinkMan> getListDBLinkMan();

	public abstract boolean deleteDBLinkManAll();

	/**
	 * 根据iD地址去查询地址
	 */
	public abstract DBAddress getAddressById(Long address_id);

	/**
	 * Keyed by a String goods id, not by the numeric id that deleteCart takes.
	 */
	public abstract DBGoods getDBGoodsDetailByGoodsId(String goodsId);

	/**
	 * 删除所有地址
	 */
	public abstract void deleteAllAddress();

	public abstract void insertOrUpdateContancts(final DBContact data);

	public abstract List<DBContact> getAllContacts();

	/**
	 * Returns the matching DBContact itself rather than a boolean, despite the has prefix.
	 */
	public abstract DBContact hasContancts(String code);

	public abstract List<DBGoods> getCartList();

	public abstract void deleteCart(long id);

	public abstract void deleteAllCart();

	public abstract int getCartCount();

	public abstract void saveOrUpdateVoice(final UserInfo2 data);

	public abstract UserInfo2 getVoiceById(long id);

	// ===============绑定状态数据===================
	public abstract void deleteAllBindStatus();

	/**
	 * Takes a whole DBUserCoupon rather than a separate type value.
	 */
	public abstract void deleteBindStatusByType(final DBUserCoupon data);

	public abstract void insertOrUpdateBindStatus(final DBUserCoupon data);

	/**
	 * Returns a boxed Boolean, so code that unboxes the result must allow for null.
	 */
	public abstract Boolean insertOrUpdateSettingInfo(DBLinkManWithRemark data);

	public abstract DBLinkManWithRemark getSettingInfo();

	//发票
	public abstract void insertOrUpdateInvoice(final DBInvoice data);

	/**
	 * Takes a List, where bulkInsertAddress takes a Set, so duplicate invoices can reach an
	 * implementation.
	 */
	public abstract void bulkInsertInvoice(final List<DBInvoice> users);

	public abstract void deleteInvoiceById(long id);

	/**
	 * Deletes by the invoice detail id, a second key alongside the plain id used by
	 * deleteInvoiceById.
	 */
	public abstract void deleteInvoiceByDetailId(long invoiceDetailId);

}
