/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.welrozo.urc;
public interface IrControllerService extends android.os.IInterface
{
  /** Default implementation for IrControllerService. */
  public static class Default implements com.welrozo.urc.IrControllerService
  {
    @Override public void changeToChannelByPid(int pid) throws android.os.RemoteException
    {
    }
    @Override public void changeToChannelByName(java.lang.String name) throws android.os.RemoteException
    {
    }
    @Override public void changeToPrevChannel() throws android.os.RemoteException
    {
    }
    @Override public void changeToNextChannel() throws android.os.RemoteException
    {
    }
    @Override public boolean isConfigured() throws android.os.RemoteException
    {
      return false;
    }
    @Override public void volumeUp() throws android.os.RemoteException
    {
    }
    @Override public void volumeDown() throws android.os.RemoteException
    {
    }
    @Override public boolean isIRDongleConnected() throws android.os.RemoteException
    {
      return false;
    }
    @Override public int getConfiguredProvinceId() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public java.lang.String getConfiguredProvinceName() throws android.os.RemoteException
    {
      return null;
    }
    @Override public int getConfiguredCityId() throws android.os.RemoteException
    {
      return 0;
    }
    @Override public java.lang.String getConfiguredCityName() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getConfiguredOperatorId() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getConfiguredStbId() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getConfiguredOperatorName() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getConfiguredStbName() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.lang.String getConfiguredSignalSource() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void setConfiguredSignalSource(java.lang.String source) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.welrozo.urc.IrControllerService
  {
    private static final java.lang.String DESCRIPTOR = "com.welrozo.urc.IrControllerService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.welrozo.urc.IrControllerService interface,
     * generating a proxy if needed.
     */
    public static com.welrozo.urc.IrControllerService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.welrozo.urc.IrControllerService))) {
        return ((com.welrozo.urc.IrControllerService)iin);
      }
      return new com.welrozo.urc.IrControllerService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_changeToChannelByPid:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.changeToChannelByPid(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_changeToChannelByName:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.changeToChannelByName(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_changeToPrevChannel:
        {
          data.enforceInterface(descriptor);
          this.changeToPrevChannel();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_changeToNextChannel:
        {
          data.enforceInterface(descriptor);
          this.changeToNextChannel();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isConfigured:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isConfigured();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_volumeUp:
        {
          data.enforceInterface(descriptor);
          this.volumeUp();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_volumeDown:
        {
          data.enforceInterface(descriptor);
          this.volumeDown();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isIRDongleConnected:
        {
          data.enforceInterface(descriptor);
          boolean _result = this.isIRDongleConnected();
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getConfiguredProvinceId:
        {
          data.enforceInterface(descriptor);
          int _result = this.getConfiguredProvinceId();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getConfiguredProvinceName:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getConfiguredProvinceName();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getConfiguredCityId:
        {
          data.enforceInterface(descriptor);
          int _result = this.getConfiguredCityId();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getConfiguredCityName:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getConfiguredCityName();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getConfiguredOperatorId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getConfiguredOperatorId();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getConfiguredStbId:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getConfiguredStbId();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getConfiguredOperatorName:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getConfiguredOperatorName();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getConfiguredStbName:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getConfiguredStbName();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getConfiguredSignalSource:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getConfiguredSignalSource();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_setConfiguredSignalSource:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.setConfiguredSignalSource(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.welrozo.urc.IrControllerService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void changeToChannelByPid(int pid) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(pid);
          boolean _status = mRemote.transact(Stub.TRANSACTION_changeToChannelByPid, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().changeToChannelByPid(pid);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void changeToChannelByName(java.lang.String name) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(name);
          boolean _status = mRemote.transact(Stub.TRANSACTION_changeToChannelByName, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().changeToChannelByName(name);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void changeToPrevChannel() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_changeToPrevChannel, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().changeToPrevChannel();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void changeToNextChannel() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_changeToNextChannel, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().changeToNextChannel();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean isConfigured() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isConfigured, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isConfigured();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void volumeUp() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_volumeUp, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().volumeUp();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void volumeDown() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_volumeDown, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().volumeDown();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean isIRDongleConnected() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_isIRDongleConnected, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().isIRDongleConnected();
          }
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getConfiguredProvinceId() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConfiguredProvinceId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConfiguredProvinceId();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getConfiguredProvinceName() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConfiguredProvinceName, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConfiguredProvinceName();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getConfiguredCityId() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConfiguredCityId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConfiguredCityId();
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getConfiguredCityName() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConfiguredCityName, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConfiguredCityName();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getConfiguredOperatorId() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConfiguredOperatorId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConfiguredOperatorId();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getConfiguredStbId() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConfiguredStbId, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConfiguredStbId();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getConfiguredOperatorName() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConfiguredOperatorName, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConfiguredOperatorName();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getConfiguredStbName() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConfiguredStbName, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConfiguredStbName();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getConfiguredSignalSource() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getConfiguredSignalSource, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getConfiguredSignalSource();
          }
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setConfiguredSignalSource(java.lang.String source) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(source);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setConfiguredSignalSource, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setConfiguredSignalSource(source);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.welrozo.urc.IrControllerService sDefaultImpl;
    }
    static final int TRANSACTION_changeToChannelByPid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_changeToChannelByName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_changeToPrevChannel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_changeToNextChannel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_isConfigured = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_volumeUp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_volumeDown = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_isIRDongleConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_getConfiguredProvinceId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_getConfiguredProvinceName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_getConfiguredCityId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_getConfiguredCityName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_getConfiguredOperatorId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_getConfiguredStbId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_getConfiguredOperatorName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_getConfiguredStbName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_getConfiguredSignalSource = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_setConfiguredSignalSource = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    public static boolean setDefaultImpl(com.welrozo.urc.IrControllerService impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.welrozo.urc.IrControllerService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void changeToChannelByPid(int pid) throws android.os.RemoteException;
  public void changeToChannelByName(java.lang.String name) throws android.os.RemoteException;
  public void changeToPrevChannel() throws android.os.RemoteException;
  public void changeToNextChannel() throws android.os.RemoteException;
  public boolean isConfigured() throws android.os.RemoteException;
  public void volumeUp() throws android.os.RemoteException;
  public void volumeDown() throws android.os.RemoteException;
  public boolean isIRDongleConnected() throws android.os.RemoteException;
  public int getConfiguredProvinceId() throws android.os.RemoteException;
  public java.lang.String getConfiguredProvinceName() throws android.os.RemoteException;
  public int getConfiguredCityId() throws android.os.RemoteException;
  public java.lang.String getConfiguredCityName() throws android.os.RemoteException;
  public java.lang.String getConfiguredOperatorId() throws android.os.RemoteException;
  public java.lang.String getConfiguredStbId() throws android.os.RemoteException;
  public java.lang.String getConfiguredOperatorName() throws android.os.RemoteException;
  public java.lang.String getConfiguredStbName() throws android.os.RemoteException;
  public java.lang.String getConfiguredSignalSource() throws android.os.RemoteException;
  public void setConfiguredSignalSource(java.lang.String source) throws android.os.RemoteException;
}
