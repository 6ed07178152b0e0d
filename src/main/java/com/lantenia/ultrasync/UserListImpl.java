/*
 * Wraps a user list held outside the JVM behind a numeric handle; each public method passes the
 * stored handle and its arguments to a matching native method and returns that method's result.
 */
package com.lantenia.ultrasync;

class UserListImpl implements UserList {
    private long impl = 0;

    UserListImpl(long impl) {
        this.impl = impl;
    }

    public boolean addUser(String user, String pass) {
        return addUser(impl, user, pass);
    }

    public String[] getUsernames() {
        return getUserNames(impl);
    }

    public boolean removeUser(String user) {
        return removeUser(impl, user);
    }

    public boolean validateUser(String user, String pass) {
        return validateUser(impl, user, pass);
    }

    @Override
    protected void finalize() {
        // Zero is treated as no native object, so delete runs only for a nonzero handle.
        if (impl!=0) delete(impl);
    }

    private native boolean addUser(long ptr, String user, String pass);
    private native String[] getUserNames(long ptr);
    private native boolean removeUser(long ptr, String user);
    private native boolean validateUser(long ptr, String user, String pass);
    private native void delete(long ptr);
}
