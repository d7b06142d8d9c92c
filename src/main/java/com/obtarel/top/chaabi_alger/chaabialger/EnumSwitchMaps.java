/*
 * Maps each constant of four enums, by ordinal, to a case number starting at 1, so a switch can
 * use an int from these arrays. Each array is sized to its enum's values(). A constant missing at
 * runtime throws NoSuchFieldError, which is caught, so that entry stays 0 and matches no case.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

final class EnumSwitchMaps {
    /**
     * For example, playOrderCases[PlayOrder.SHUFFLE.ordinal()] is 2; any constant not assigned
     * here maps to 0.
     */
    static final int[] playOrderCases = new int[PlayOrder.values().length];
    static final int[] playlistStatusCases;
    static final int[] playbackStateCases;
    static final int[] repeatModeCases;

    static {
        try {
            playOrderCases[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            playOrderCases[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }
        // Only the three error statuses get numbers, 1 to 3; every other playlist status maps to
        // 0.
        playlistStatusCases = new int[PlaylistStatus.values().length];
        try {
            playlistStatusCases[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            playlistStatusCases[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            playlistStatusCases[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }
        // Playback states are numbered Preparing 1, Stopped 2, Playing 3, Paused 4.
        playbackStateCases = new int[PlaybackState.values().length];
        try {
            playbackStateCases[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            playbackStateCases[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            playbackStateCases[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            playbackStateCases[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) {
        }
        // Repeat modes are numbered OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        repeatModeCases = new int[RepeatMode.values().length];
        try {
            repeatModeCases[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            repeatModeCases[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }
        try {
            repeatModeCases[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }
    }

    EnumSwitchMaps() {
        super();
    }
}
