/*
 * Volume control that does nothing: the setters and adjusters ignore their arguments, and the
 * getters return fixed values of 7, 15 and 50 percent without reading any device state.
 */
package com.ralderel.cafedroid.control;

class SilentVolumeControl extends VolumeControl {
    @Override
    public void setVolume(int index) {
    }

    @Override
    public void setVolume(int index, int flags) {
    }

    @Override
    public int getVolume() {
        return 7;
    }

    @Override
    public void adjustVolume(int direction) {
    }

    @Override
    public void adjustVolume(int direction, int flags) {
    }

    @Override
    public int getMaxVolume() {
        return 15;
    }

    @Override
    public int getVolumePercent() {
        return 50;
    }
}
