/*
 * Looks up a system binder service by name through reflection on android.os.ServiceManager, only
 * on SDK levels above KitKat. It then queries a permission state for a uid with a raw Binder
 * transaction. If the lookup fails, holdService stays null, which queryState reports as state 0.
 */
package com.soldaren.ui.video.permission;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Method;

public class HoldServiceClient {
	private Context context;
	private IBinder holdService;

	public HoldServiceClient(Context context) {
		this.context = context;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			// 通过反射获取holdservice的引用
			try {
				Class<?> serviceManagerClz = Class.forName("android.os.ServiceManager");
				Method getServiceMethod = serviceManagerClz.getMethod("getService", String.class);
				holdService = (IBinder) getServiceMethod.invoke(null, "com.huawei.permissionmanager.service.holdservice");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int queryState(int uid) {
		int state = 1;
		if (holdService == null) {
			return 0;
		}
		// The request writes the interface token, this process's uid and pid, the queried uid and
		// a null string; parcel fields are read by position, so this order matters. Both parcels
		// are recycled in finally.
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.huawei.permission.IHoldService");
			_data.writeInt(android.os.Process.myUid());
			_data.writeInt(android.os.Process.myPid());
			_data.writeInt(uid);
			_data.writeString(null);
			holdService.transact(TRANSACTION_queryStatus, _data, _reply, 0);
			_reply.readException();
			int reply = _reply.readInt();
			// Reply mapping: 2 gives -1, 3 gives 1 and any other value gives 0; a RemoteException
			// leaves the initial 1.
			switch (reply) {
				case 2:
					return -1;
				case 3:
					state = 1;
					break;
				default:
					state = 0;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			_data.recycle();
			_reply.recycle();
		}
		return state;
	}

	private static final int TRANSACTION_queryStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
}
