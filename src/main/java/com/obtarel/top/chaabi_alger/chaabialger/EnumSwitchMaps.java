package com.obtarel.top.chaabi_alger.chaabialger;

/**
 * Lookup tables that map enum ordinals to fixed case numbers starting at 1. A slot left unmapped
 * stays 0, matches no case, and falls to default.
 */
final class EnumSwitchMaps {
    /**
     * Each table is sized from values().length, so adding a constant can't overflow it. A new
     * constant stays unmapped until an entry is added below.
     */
    static final int[] $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlaylistError;
    static final int[] $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlaybackState;
    static final int[] $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$RepeatMode;

    static {
        // Every entry has its own catch. A constant missing at runtime leaves only its slot at 0
        // while the rest still fill in.
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }
        // Each table is allocated before its entries are written.
        $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }
        $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) {
        }
        $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$obtarel$top$chaabi_alger$chaabialger$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }
    }

    EnumSwitchMaps() {
        super();
    }
}
