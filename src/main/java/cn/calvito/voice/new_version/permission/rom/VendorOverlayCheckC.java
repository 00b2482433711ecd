package cn.calvito.voice.new_version.permission.rom;

/**
 * The overlay permission check of another vendor system: the same app op as VendorOverlayCheckA.
 */
public class VendorOverlayCheckC extends VendorOverlayCheckA {
}
