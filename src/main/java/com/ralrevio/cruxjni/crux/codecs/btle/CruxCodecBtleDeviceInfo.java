package com.ralrevio.cruxjni.crux.codecs.btle;

/**
 * Crux:Codecs:Btle:DeviceInfo
 */
public class CruxCodecBtleDeviceInfo {

	/**
	 * Obtain the wrapped C++ Crux::Codecs::Btle::DeviceInfo object, <b>use with extreme caution</b>.
	 * <p>
	 * The object's lifetime is managed by this wrapper.
	 */
	public long getBorrowedInstance() {
		return instance;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Only owned instances are destroyed. Destroying a borrowed pointer would free an object
		// that another owner still uses.
		if (instance_is_owned) destroy(instance);
	}
	
	private CruxCodecBtleDeviceInfo(final long instance, final boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}
	
	/** This wrapper should take ownership of this C++ Crux::Codecs::Btle::DeviceInfo object. */
	public static CruxCodecBtleDeviceInfo createWrapperFromOwnedInstance(final long instance) {
		return new CruxCodecBtleDeviceInfo(instance, true);
	}
	
	/** Do <b>NOT</b> take ownership of this C++ Crux::Codecs::Btle::DeviceInfo object.  With this option, use with extreme caution. */
	public static CruxCodecBtleDeviceInfo createWrapperFromBorrowedInstance(final long instance) {
		return new CruxCodecBtleDeviceInfo(instance, false);
	}
	
	/** This wrapper allocates the C++ Crux::Codecs::Btle::DeviceInfo object */
	public static CruxCodecBtleDeviceInfo createWrapper() {
		final long instance = create();
		return new CruxCodecBtleDeviceInfo(instance, true);
	}
		
	/** the underlying C++ Crux::Codecs::Btle::DeviceInfo object */
	private final long instance;
	
	/** true -> this wrapper has ownership of the underlying C++ Crux::Codecs::Btle::DeviceInfo object */
	private final boolean instance_is_owned;
	
	/**
	 *	Destroy the underlying C++ Crux::Codecs::Btle::DeviceInfo object 
	*/
	public static native void destroy(final long instance);

    /**
     * This call is static and needs no DeviceInfo instance. It maps a characteristic number to a
     * device-info type.
     */
    public static native int crux_codec_btle_get_device_info_type_for_char(final int characteristic);

    /**
     * in_data is an address passed as a long, with its byte count passed separately. The caller
     * must keep in_data_size bytes valid at that address for the whole call.
     */
    public static native boolean decode_packet(final long in_instance,
                                                       final long in_data,
                                                       final int in_data_size,
                                                       final long in_device_info);

    public static native long get(final long instance, final int packet_id);

    /**
	 * @return C++ Crux::Codecs::Btle::DeviceInfo object
	*/
	public static native long create();

    /**
     * The result is a raw long, not a wrapper, so nothing in this class destroys it.
     */
    public long get(final int packet_id) {
        return get(instance, packet_id);
    }

	/**
	 * @brief Decode the raw buffer into DeviceInfo
	 * @return True on success, False on failure
	 */
	public boolean decodePacket(final long in_data, final int in_data_size, final long in_device_info) {
		// The native result is returned unchanged. in_data_size is not checked on the Java side.
		return decode_packet(instance, in_data, in_data_size, in_device_info);
	}
}
