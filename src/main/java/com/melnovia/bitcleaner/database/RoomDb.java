package com.melnovia.bitcleaner.database;

import app.data.cache.Cache;

import b.t.g_2;

public abstract class RoomDb extends g_2 {
    /**
     * RoomDb_Impl creates one Cache on the first call and returns that same instance afterwards.
     */
    public abstract Cache cache();
}
