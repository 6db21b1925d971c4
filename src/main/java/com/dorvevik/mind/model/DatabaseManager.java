/*
 * Wraps a greenDAO database named "mind-database" behind synchronized methods that insert, update,
 * load and delete users, user details, addresses, invoices, coupon rows, link-man records,
 * settings, cart goods and contacts. Each operation first calls openReadableDb or openWritableDb,
 * which rebuild the master, session and async session over the helper's database, and then runs
 * its DAO call. Many operations then clear the session's identity scopes, so later loads hit the
 * database instead of cached entity objects. Bulk inserts go through the async session and block
 * for up to one second. One shared instance comes from getInstance and is dropped by
 * closeDbConnections.
 */
package com.dorvevik.mind.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvevik.mind.dao.DBAddress;
import com.dorvevik.mind.dao.DBContactsDao;
import com.dorvevik.mind.dao.DBContact;
import com.dorvevik.mind.dao.DBGoods;
import com.dorvevik.mind.dao.DBGoodsDao;
import com.dorvevik.mind.dao.DBInvoice;
import com.dorvevik.mind.dao.DBLinkMansDao;
import com.dorvevik.mind.dao.DBLinkMan;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserCoupon;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.dao.UserInfo2;
import com.dorvevik.mind.dao.MindDaoMaster;
import com.dorvevik.mind.dao.MindDaoSession;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;
import de.greenrobot.dao.async.AsyncSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseManager implements IDatabaseManager, AsyncOperationListener {
    /**
     * Tag for the Log.d messages written after user, address and invoice changes.
     */
    private static final String TAG = DatabaseManager.class.getCanonicalName();
    private MindDaoSession daoSession;
    private MindDaoMaster daoMaster;
    /**
     * The shared instance. It is kept until closeDbConnections sets it back to null.
     */
    private static DatabaseManager instance;
    private MindDaoMaster.DatabaseOpenHelper mHelper;
    private SQLiteDatabase database;
    /**
     * Recreated on every open, with this object registered as its listener so finished operations
     * reach onAsyncOperationCompleted.
     */
    private AsyncSession asyncSession;

    /**
     * Copy-on-write, because completion callbacks can arrive from the async session's worker
     * thread rather than the caller's thread.
     */
    private List<AsyncOperation> completedOperations;

    /**
     * Only builds the open helper; no database is opened until openReadableDb or openWritableDb
     * runs.
     */
    public DatabaseManager(Context context) {
        mHelper = new MindDaoMaster.DatabaseOpenHelper(context, "mind-database", null);
        completedOperations = new CopyOnWriteArrayList<AsyncOperation>();
    }


    /**
     * Lazily creates the instance on the first call. Later calls ignore their context argument and
     * return the same object until closeDbConnections clears it.
     */
    public static DatabaseManager getInstance(Context context) {
        System.out.println("--------DatabaseManager");
        if (instance == null) {
            System.out.println("--------DatabaseManager create");
            instance = new DatabaseManager(context);
        }
        return instance;
    }


    @Override
    public void onAsyncOperationCompleted(AsyncOperation operation) {
        completedOperations.add(operation);
    }

    /**
     * Blocks for at most 1000 ms. If the queued batch takes longer, the caller carries on and
     * clears identity scopes while the batch may still be running.
     */
    private void assertWaitForCompletion1Sec() {
        asyncSession.waitForCompletion(1000);
        asyncSession.isCompleted();
    }

    /**
     * Each call replaces database, master, session and async session, dropping the previous
     * session objects. This is why every operation reopens before touching daoSession.
     */
    public void openReadableDb() {
        database = mHelper.getReadableDatabase();
        daoMaster = new MindDaoMaster(database);
        daoSession = daoMaster.createSession();
        asyncSession = daoSession.startAsyncSession();
        asyncSession.setListener(this);
    }

    /**
     * Same rebuild as openReadableDb, but over the helper's writable database.
     */
    public void openWritableDb() {
        database = mHelper.getWritableDatabase();
        daoMaster = new MindDaoMaster(database);
        daoSession = daoMaster.createSession();
        asyncSession = daoSession.startAsyncSession();
        asyncSession.setListener(this);
    }

    @Override
    public void closeDbConnections() {
        if (daoSession != null) {
            daoSession.clearIdentityScopes();
            daoSession = null;
        }
        if (database != null && database.isOpen()) {
            database.close();
        }
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public synchronized void dropDatabase() {
        try {
            openWritableDb();
            MindDaoMaster.dropAllTables(database, true);
            mHelper.onCreate(database);
            asyncSession.deleteAll(DBUser.class);
            asyncSession.deleteAll(DBUserDetails.class);
            asyncSession.deleteAll(DBAddress.class);
            asyncSession.deleteAll(DBUserCoupon.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized DBUserDetails insertOrUpdateUserDetails(DBUserDetails userDetail) {
        try {
            if (userDetail != null) {
                openWritableDb();
                daoSession.insertOrReplace(userDetail);
                daoSession.clearIdentityScopes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userDetail;
    }

    @Override
    public synchronized DBUserDetails getDBUserDetailById(Long id) {
        DBUserDetails user = null;
        try {
            openReadableDb();
            user = daoSession.getUserDetailsDao().loadDeep(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        daoSession.clearIdentityScopes();
        return user;

    }

    @Override
    public synchronized void deleteUserDetailsById(Long id) {
        try {
            openWritableDb();
            daoSession.getUserDetailsDao().deleteByKey(id);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized DBUser insertUser(DBUser user) {
        try {
            if (user != null) {
                openWritableDb();
                daoSession.getUserDao().insert(user);
                Log.d(TAG, "Inserted user: " + user.getName() + " to the schema.");
                daoSession.clearIdentityScopes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public synchronized void updateUser(DBUser user) {
        try {
            if (user != null) {
                openWritableDb();
                daoSession.update(user);
                Log.d(TAG, "Updated user: " + user.getName() + " from the schema.");
                daoSession.clearIdentityScopes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public synchronized void updateUserDetails(DBUserDetails userDetails) {
        try {
            if (userDetails != null) {
                openWritableDb();
                daoSession.update(userDetails);
                Log.d(TAG, "Updated user: " + userDetails.getPhone() + " from the schema.");
                daoSession.clearIdentityScopes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true after the delete and false when any exception was thrown along the way.
     */
    public synchronized boolean deleteUser(DBUser user) {
        try {
            openWritableDb();
            daoSession.getUserDao().delete(user);
            daoSession.clearIdentityScopes();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized boolean deleteUserById(Long userId) {
        try {
            openWritableDb();
            daoSession.getUserDao().deleteByKey(userId);
            daoSession.clearIdentityScopes();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized void deleteUsers() {
        try {
            openWritableDb();
            daoSession.getUserDao().deleteAll();
            daoSession.clearIdentityScopes();
            Log.d(TAG, "Delete all users from the schema.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public synchronized List<DBUser> listUsers() {
        List<DBUser> users = null;
        try {
            openReadableDb();
            users = daoSession.getUserDao().loadAll();
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    @Override
    public synchronized DBUser getUserById(Long userId) {
        DBUser user = null;
        try {
            openReadableDb();
            user = daoSession.getUserDao().loadDeep(userId);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;

    }

    @Override
    public synchronized void insertOrUpdateAddress(DBAddress address) {
        try {
            if (address != null) {
                openWritableDb();
                daoSession.getAddressDao().insertOrReplace(address);
                daoSession.clearIdentityScopes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void updateAddresss(DBAddress address) {
        try {
            if (address != null) {
                openWritableDb();
                daoSession.getAddressDao().update(address);
                Log.d(TAG, "Updated user: " + address.getAddressId() + " from the schema.");
                daoSession.clearIdentityScopes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void deleteAddressById(Long userId) {
        try {
            openWritableDb();
            daoSession.getAddressDao().deleteByKey(userId);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized DBAddress getAddressById(Long userId) {
        DBAddress address = null;
        try {
            openReadableDb();
            address = daoSession.getAddressDao().load(userId);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    @Override
    public synchronized void deleteAllAddress() {
        try {
            openWritableDb();
            daoSession.getAddressDao().deleteAll();
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void bulkInsertAddress(Set<DBAddress> addresses) {
        try {
            if (addresses != null && addresses.size() > 0) {
                openWritableDb();
                asyncSession.insertOrReplaceInTx(DBAddress.class, addresses);
                assertWaitForCompletion1Sec();
                daoSession.clearIdentityScopes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void insertOrUpdateInvoice(DBInvoice user) {
        try {
            if (user != null) {
                openWritableDb();
                daoSession.getInvoiceDao().insertOrReplace(user);
                Log.d(TAG, "Updated user: " + user.getId() + " from the schema.");
                daoSession.clearIdentityScopes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void deleteInvoiceByDetailId(long pandaId) {
        try {
            openWritableDb();
            DBUserDetails wallet = getDBUserDetailById(pandaId);
            daoSession.getInvoiceDao().deleteInTx(wallet.getInvoices());
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void deleteInvoiceById(long invoiceId) {
        try {
            openWritableDb();
            daoSession.getInvoiceDao().deleteByKey(invoiceId);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void bulkInsertInvoice(List<DBInvoice> invoice) {
        try {
            if (invoice != null && invoice.size() > 0) {
                openWritableDb();
                asyncSession.insertOrReplaceInTx(DBInvoice.class, invoice);
                assertWaitForCompletion1Sec();
                daoSession.clearIdentityScopes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void insertOrUpdateBindStatus(DBUserCoupon bindStatus) {
        try {
            openWritableDb();
            daoSession.getUserBindStatusDao().insertOrReplace(bindStatus);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void deleteBindStatusByType(DBUserCoupon bindStatus) {
        try {
            openWritableDb();
            daoSession.getUserBindStatusDao().delete(bindStatus);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void deleteAllBindStatus() {
        try {
            openReadableDb();
            daoSession.getUserBindStatusDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        daoSession.clearIdentityScopes();
    }

    @Override
    public synchronized boolean insertOrUpdateLinkMan(DBLinkMan linkMan) {
        boolean isSuccess = true;
        try {
            openWritableDb();
            daoSession.getLinkMansDao().insertOrReplace(linkMan);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public synchronized boolean deleteDBLinkManAll() {
        boolean isSuccess = true;
        try {
            openWritableDb();
            DBLinkMansDao dao = daoSession.getLinkMansDao();
            daoSession.clearIdentityScopes();
            dao.deleteAll();
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public synchronized List<DBLinkMan> getListDBLinkMan() {
        List<DBLinkMan> dbLinkMans = null;
        try {
            openWritableDb();
            dbLinkMans = daoSession.getLinkMansDao().loadAll();
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbLinkMans;
    }

    @Override
    public synchronized UserInfo2 getVoiceById(long id) {
        UserInfo2 userInfo2;
        try {
            openWritableDb();
            userInfo2 = daoSession.getVoiceDao().load(id);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            userInfo2 = null;
        }
        return userInfo2;
    }

    @Override
    public synchronized void saveOrUpdateVoice(UserInfo2 userInfo2) {
        try {
            openWritableDb();
            daoSession.getVoiceDao().insertOrReplace(userInfo2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized Boolean insertOrUpdateSettingInfo(DBLinkManWithRemark dbLinkManWithRemark) {
        boolean isSuccess = true;
        try {
            openWritableDb();
            daoSession.getSettingDao().insertOrReplace(dbLinkManWithRemark);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public synchronized DBLinkManWithRemark getSettingInfo() {
        DBLinkManWithRemark dbLinkManWithRemark = null;
        try {
            openReadableDb();
            dbLinkManWithRemark = daoSession.getSettingDao().load(1L);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbLinkManWithRemark;
    }

    @Override
    public synchronized void addOrUpdateCart(DBGoods mDBGoods) {
        try {
            if (mDBGoods != null) {
                openWritableDb();
                daoSession.getGoodsDao().insertOrReplace(mDBGoods);
                daoSession.clearIdentityScopes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized DBGoods getDBGoodsDetailByGoodsId(String pandaId) {
        DBGoods dbGoods = null;
        openWritableDb();
        List<DBGoods> dbGoodsList = daoSession.getGoodsDao().queryBuilder().where(DBGoodsDao.Properties.GoodsId.eq(pandaId)).list();
        daoSession.clearIdentityScopes();
        if (dbGoodsList != null && dbGoodsList.size() > 0 ) {
            dbGoods = dbGoodsList.get(0);
        }
        return dbGoods;
    }

    @Override
    public synchronized List<DBGoods> getCartList() {
        List<DBGoods> dbGoodsList = new ArrayList<DBGoods>();
        try {
            openWritableDb();
            dbGoodsList = daoSession.getGoodsDao().loadAll();
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbGoodsList;
    }

    @Override
    public synchronized void deleteAllCart() {
        try {
            openWritableDb();
            daoSession.getGoodsDao().deleteAll();
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void deleteCart(long pandaId) {
        try {
            openWritableDb();
            daoSession.getGoodsDao().deleteByKey(pandaId);
            daoSession.clearIdentityScopes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized int getCartCount() {
        int cartCount = -1;
        openWritableDb();
        List<DBGoods> listDBGoods = daoSession.getGoodsDao().loadAll();
        cartCount = listDBGoods.size();
        daoSession.clearIdentityScopes();
        return cartCount;
    }

    @Override
    public synchronized DBContact hasContancts( String bean) {
        openReadableDb();
        DBContact localContact = daoSession.getContactsDao().queryBuilder()
                .where(DBContactsDao.Properties.phoneNum.eq(bean)).unique();
        return localContact;
    }
    @Override
    public synchronized void insertOrUpdateContancts(DBContact bean) {
        openWritableDb();
        daoSession.getContactsDao().insertOrReplace(bean);
    }

    @Override
    public synchronized List<DBContact> getAllContacts() {
        openReadableDb();
        return daoSession.getContactsDao().queryBuilder().where(DBContactsDao.Properties.status.notEq(3)).list();
    }
}
