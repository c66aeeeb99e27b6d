/*
 * Defines the common base for decoded sensor packets, plus the static factory that turns raw bytes
 * received on a Bluetooth characteristic into the matching packet subclass. Each packet holds an
 * int type id, a wall-clock stamp and an uptime stamp, all set once by a protected constructor.
 * The create method resets a per-thread Decoder over the bytes and dispatches on the
 * characteristic id to a subclass constructor or static factory. Any exception during decoding
 * becomes a logged null, and each distinct failing type-and-payload pair is sent to event tracking
 * once. A separate path decodes CPMMW_Packet data with a fresh Decoder.
 */
package com.ralrevio.connector.packets;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.batt.BatteryLevelPacket;
import com.ralrevio.connector.packets.batt.LevelStatePacket;
import com.ralrevio.connector.packets.batt.PowerStatePacket;
import com.ralrevio.connector.packets.bolt.cfg.BCfgPacket;
import com.ralrevio.connector.packets.bolt.file.BFilePacket;
import com.ralrevio.connector.packets.bolt.notif.BNotifPacket;
import com.ralrevio.connector.packets.bolt.sensors.BSensorPacket;
import com.ralrevio.connector.packets.bolt.share.BSharePacket;
import com.ralrevio.connector.packets.bolt.wifi.BWifiPacket;
import com.ralrevio.connector.packets.bolt.workout.BWorkoutPacket;
import com.ralrevio.connector.packets.cpm_csc.cpmcpw.CPMCPW_Packet;
import com.ralrevio.connector.packets.cpm_csc.cpmm.CPMMW_Packet;
import com.ralrevio.connector.packets.cpm_csc.cpmm.CPMM_Packet;
import com.ralrevio.connector.packets.cpm_csc.cscm.CSCM_Packet;
import com.ralrevio.connector.packets.dcp.DCP_Packet;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.device.HardwareRevisionPacket;
import com.ralrevio.connector.packets.device.ManufacturerNamePacket;
import com.ralrevio.connector.packets.device.ModelNumberPacket;
import com.ralrevio.connector.packets.device.SerialNumberPacket;
import com.ralrevio.connector.packets.device.SoftwareRevisionPacket;
import com.ralrevio.connector.packets.device.SystemIdPacket;
import com.ralrevio.connector.packets.dfu.DFUCP_Packet;
import com.ralrevio.connector.packets.dfu4.DFU4CP_Packet;
import com.ralrevio.connector.packets.dtcp.DTCP_Packet;
import com.ralrevio.connector.packets.dwe.DWE_Packet;
import com.ralrevio.connector.packets.fd.FD_Packet;
import com.ralrevio.connector.packets.firmware.FCP_Packet;
import com.ralrevio.connector.packets.general.AppearancePacket;
import com.ralrevio.connector.packets.general.DeviceNamePacket;
import com.ralrevio.connector.packets.general.PeriphPrefConnParamPacket;
import com.ralrevio.connector.packets.general.SensorLocationPacket;
import com.ralrevio.connector.packets.gymconn.GCMeasurementPacket;
import com.ralrevio.connector.packets.gymconn.GCProgramNamePacket;
import com.ralrevio.connector.packets.gymconn.GCStateNamePacket;
import com.ralrevio.connector.packets.gymconn.GCStatePacket;
import com.ralrevio.connector.packets.gymconn.GCTypePacket;
import com.ralrevio.connector.packets.gymconn.udcp.GCUDCP_Packet;
import com.ralrevio.connector.packets.hrm.HRM_Packet;
import com.ralrevio.connector.packets.mam.MAM_Packet;
import com.ralrevio.connector.packets.rscm.RSCM_Packet;
import com.ralrevio.connector.packets.txcp.TXCP_Packet;
import com.ralrevio.connector.packets.txmac.TXMAC_Packet;
import com.ralrevio.connector.packets.wccp.WCCP_Packet;
import com.ralrevio.connector.packets.weight.WeightScaleControlPointPacket;
import com.ralrevio.connector.packets.wsd.WSD_Packet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses pass an int type id to one of the protected constructors and must implement toString.
 * The id is meant to be one of the PacketType constants, as the annotation on isType marks. The
 * type and both timestamps are final, so a packet's identity and timing cannot change after
 * construction; only the cached TimeInstant is filled in later.
 */
public abstract class
Packet {

    /**
     * Log tag passed as the first argument to the Log.e and Log.w calls in this class; the
     * Log.assert_ and Log.trackEvent calls do not use it.
     */
    private static final String TAG = "Packet";

    /**
     * Checked exception that carries only a message. If one is thrown from a decoding path reached
     * by create, the generic catch there turns it into a logged null instead of letting it reach
     * the caller.
     */
    public static class PacketDecodingError extends Exception {
        public PacketDecodingError(String error) {
            super(error);
        }
    }

    //|****************************************************************************************************|
    //|							              Static Members								               |
    //|****************************************************************************************************|

    public static class PacketType {

        /**
         * Marker for int parameters that should hold one of the constants below. SOURCE retention
         * means the compiler discards it, so it records intent for readers and tools but is absent
         * from class files and never checked at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface PacketTypeEnum {
        }

        /**
         * Type ids are plain ints rather than an enum, so isType compares them with ==. Values are
         * not in declaration order, so a new constant cannot just take the number after its
         * neighbour; its value has to be checked against every existing one. The packetType
         * argument of create is a characteristic id in its own numbering and is never compared
         * with these constants.
         */
        public static final int AppearencePacket = 0;
        public static final int BatteryLevelPacket = 1;
        public static final int CPMM_Packet = 2;
        public static final int CSCM_Packet = 3;
        public static final int DataTransferControlPointPacket = 4;
        public static final int DeviceNamePacket = 5;
        public static final int DFUCP_ReceiptNotificationPacket = 6;
        public static final int DFUCP_RequestProductIdPacket = 7;
        public static final int DFUCPR_InitDfuParamsPacket = 8;
        public static final int DFUCPR_RecieveFirmwareImagePacket = 9;
        public static final int DFUCPR_ReportReceivedSizePacket = 10;
        public static final int DFUCPR_StartDfuPacket = 11;
        public static final int DFUCPR_ValidateFirmwarePacket = 12;
        public static final int DFU4CP_ReceiptNotificationPacket = 13;
        public static final int DFU4CP_RequestDfuInfoPacket = 14;
        public static final int DFU4CP_RequestProductInfoPacket = 15;
        public static final int DFU4CPR_InitDfuParamsPacket = 16;
        public static final int DFU4CPR_InitDfuParamsPacketWait = 17;
        public static final int DFU4CPR_RecieveFirmwareImagePacket = 18;
        public static final int DFU4CPR_ReportReceivedSizePacket = 19;
        public static final int DFU4CPR_StartDfuPacket = 20;
        public static final int DFU4CPR_ValidateFirmwarePacket = 21;
        public static final int DisplayControlPointPacket = 22;
        public static final int FCP_PacketResponsePacket = 23;
        public static final int FCP_ReadDeviceInfoPacket = 24;
        public static final int FCP_SelfTestInfoPacket = 25;
        public static final int FCPR_BootloadVersionPacket = 26;
        public static final int FCPR_DisableDebugPacket = 27;
        public static final int FCPR_DisableJTAGPacket = 28;
        public static final int FCPR_EnableDebugPacket = 29;
        public static final int FCPR_EnableJTAGPacket = 30;
        public static final int FCPR_EndTransferPacket = 31;
        public static final int FCPR_GoToDfuModePacket = 32;
        public static final int FCPR_InitDataTansferPacket = 33;
        public static final int FCPR_ReadDeviceInfoPacket = 34;
        public static final int FCPR_SelfTestCommandPacket = 35;
        public static final int FirmwareControlPointPacket = 36;
        public static final int FirmwareRevisionPacket = 37;
        public static final int HardwareRevisionPacket = 38;
        public static final int HRM_Packet = 39;
        public static final int CrankSpeedPacket = 40;
        public static final int LevelStatePacket = 41;
        public static final int ManufacturerNamePacket = 42;
        public static final int ModelNumberPacket = 43;
        public static final int PowerStatePacket = 44;
        public static final int SerialNumberPacket = 45;
        public static final int SoftwareRevisionPacket = 46;
        public static final int SystemIdPacket = 47;
        public static final int FD_Packet = 48;
        public static final int CPMCPW_SpindownResultPacket = 49;
        public static final int CPMCPW_SetRollingResistancePacket = 73;
        public static final int CPMCPW_SetGradePacket = 72;
        public static final int WeightScaleControlPointPacket = 71;
        public static final int CPMCPWR_SetBrakeStrengthFactorPacket = 53;
        public static final int CPMCPWR_InitSpindownPacket = 52;
        public static final int CPMCPWR_ReadAccelerometerPacket = 54;
        /**
         * Differs from CPMCPWR_ReadAccelerometerPacket only in spelling and has its own value, 104
         * against 54, so isType treats the two as separate types.
         */
        public static final int CPMCPWR_ReadAcceleromoterPacket = 104;
        public static final int CPMCPWR_ReadBrakeStrengthFactorPacket = 70;
        public static final int CPMCPWR_ReadCalibrationPacket = 89;
        public static final int CPMCPWR_ReadDeviceCapabilitiesPacket = 94;
        public static final int CPMCPWR_ReadDeviceInfoPacket = 90;
        public static final int CPMCPWR_ReadModePacket = 55;
        public static final int CPMCPWR_ReadTrainerCalibrationCapabilitiesPacket = 57;
        public static final int CPMCPWR_SetGradePacket = 59;
        public static final int CPMCPWR_SetModeErgPacket = 58;
        public static final int CPMCPWR_SetRollingResistancePacket = 61;
        public static final int CPMCPWR_SetModeResPacket = 60;
        public static final int CPMCPWR_SetModeSimPacket = 62;
        public static final int CPMCPWR_SetModeStdPacket = 64;
        public static final int CPMCPWR_SetTempSlopePacket = 65;
        public static final int CPMCPWR_SetWheelCircumferencePacket = 66;
        public static final int CPMCPWR_SetWindResistancePacket = 67;
        public static final int CPMCPWR_SetWindSpeedPacket = 68;
        public static final int CPMCPSR_GetCrankLengthPacket = 93;
        public static final int CPMCPSR_SetCrankLengthPacket = 92;
        public static final int CPMCPSR_StartSensorOffsetPacket = 91;
        public static final int DCPR_BacklightPacket = 75;
        public static final int DCPR_DateDisplayOptionsPacket = 76;
        public static final int DCPR_DatePacket = 77;
        public static final int DCPR_PageIndexPacket = 78;
        public static final int DCPR_ColorInvertedPacket = 79;
        public static final int DCPR_ConfigVersionsPacket = 80;
        public static final int DCPR_AutoPageScrollPacket = 81;
        public static final int DCPR_SleepOnDisconnectPacket = 82;
        public static final int DCPR_PlaySoundPacket = 83;
        public static final int DCP_DisplayStatePacket = 74;
        public static final int TXCPR_AbortOperationPacket = 117;
        public static final int TXCPR_GetDumpPacket = 118;
        public static final int TXCPR_EraseActivitiesPacket = 119;
        public static final int TXCPR_GetCurrentSummaryPacket = 126;
        public static final int TXCPR_GetActivityPacket = 120;
        public static final int TXCPR_StopActivityPacket = 122;
        public static final int TXCPR_GetActivityCalibrationPacket = 123;
        public static final int TXCPE_SummariesPartPacket = 136;
        public static final int TXCPE_DumpPartPacket = 137;
        public static final int TXCPE_ActivityStartedPacket = 138;
        public static final int TXCPE_ActivityEndedPacket = 139;
        public static final int TXMAC_Packet = 102;
        public static final int DFU_SizePacket = 140;
        public static final int WF_DFU_SizePacket = 141;
        public static final int WF_DFU_DataPacket = 112;
        public static final int FCP_RebootPacket = 105;
        public static final int FCP_DataPacket = 106;
        public static final int FCP_GoToDfuModePacket = 113;
        public static final int DFUCP_ExitDfuPacket = 107;
        public static final int DFUCP_ActivateAndResetPacket = 108;
        public static final int DFU_DataPacket = 109;
        public static final int AncsCommand = 193;
        public static final int DTCP_DeleteConfigPacket = 114;
        public static final int DTCP_ElementUpdatePacket = 115;
        public static final int DTCP_PacketResponsePacket = 87;
        public static final int DTCPR_ConfigHashPacket = 84;
        public static final int DTCPR_DataPacket = 116;
        public static final int DTCPR_InitDataTransferPacket = 85;
        public static final int DTCPR_EndTransferPacket = 86;
        public static final int GCMeasurementPacket = 173;
        public static final int FECGeneralDataPacket = 235;
        public static final int FECCalibrationRequestResponsePacket = 236;
        public static final int FECCalibrationInProgressPacket = 237;
        public static final int GCSensorMeasurementInputPacket = 178;
        public static final int HCPR_GetFanSpeedPacket = 275;
        public static final int HCPE_FanSpeedPacket = 282;
        public static final int TXCPR_ResetAppConfigPacket = 130;
        public static final int CruxInstantPacket = 283;
        public static final int CruxDeltaPacket = 284;
        public static final int ANTTyrePressureMainPacket = 272;
        public static final int ATCPE_TiltModeChangedPacket = 269;
        public static final int ATCPE_TiltLimitsAvailablePacket = 268;
        public static final int ATCPE_TiltLimitsChangedPacket = 267;
        public static final int ATCPE_TargetTiltChangedPacket = 265;
        public static final int ATCPE_TiltChangedPacket = 266;
        public static final int ATCPR_SetHubHeightPacket = 255;
        public static final int ATCPE_WheelBaseChangedPacket = 264;
        public static final int FECSpecificTrainerDataPacket = 238;
        public static final int ANTManufacturerIdentificationPacket = 234;
        public static final int CPMCPF_Packet = 220;
        public static final int BBroadcastRequestPacket = 330;
        public static final int BGetPoisPacketV2 = 304;
        public static final int BGetRoutesPacketV2 = 305;
        public static final int FCPR_ReadIdInfoPacket = 308;
        public static final int BAngiStatusListPacket = 313;
        public static final int BNotifEventPacket = 314;
        public static final int CPMCPWR_ReadExternalANTDeviceIdPacket = 337;
        public static final int HCPR_ResetConfigPacket = 279;
        public static final int BSensorCfgPacket = 165;
        public static final int BDisplayCfgPacket = 166;
        public static final int BStartDiscoveryPacket = 168;
        public static final int BSensorManagerStatusPacket = 172;
        public static final int GCProgramNamePacket = 177;
        public static final int GCCCPR_ResetPacket = 245;
        public static final int GCStateNamePacket = 176;
        public static final int GCStatePacket = 175;
        public static final int PeriphPrefConnParamPacket = 180;
        public static final int GCSendHeartratePacket = 181;
        public static final int GCSendHeartrateCadencePacket = 183;
        public static final int MAM_Packet = 103;
        public static final int WSD_ClmMessageBlobPacket = 318;
        public static final int PPM_PayloadPacket0 = 296;
        public static final int FECUserConfigurationPacket = 240;
        public static final int BUpgradeActionPacket = 198;
        public static final int PPM_PayloadPacket1 = 297;
        public static final int PPM_PayloadPacket2 = 298;
        public static final int CruxRateAccumPacket = 320;
        public static final int WSD_ClmMessageSinglePacket = 317;
        public static final int GCUDCPE_UserInfoInEffectPacket = 203;
        public static final int GCUDCPE_ItemUploadPacket = 204;
        public static final int GCUDCPE_UploadIssuesPacket = 205;
        public static final int CPMCPWR_SetTrainerFeatureEnabledPacket = 196;
        public static final int BStartWifiScanPacket = 145;
        public static final int BFileMtuValidationReq = 325;
        public static final int BFileMtuValidationRsp = 326;
        public static final int BUnknownOpCodePacket = 191;
        public static final int BRemoteWorkoutCmdReq = 328;
        public static final int BRemoteWorkoutCmdRsp = 329;
        public static final int BNotifFindMyELEMNT = 339;
        public static final int BConnectWifiPacket = 149;
        public static final int BNotifAncsConnectResult = 187;
        public static final int BFileStopTransfer = 226;
        public static final int BWifiStatusPacket = 148;
        public static final int CPMCPWR_ReadTrainerFeatureEnabledPacket = 197;
        public static final int BPairSensorPacket = 171;
        public static final int CruxBoltPrefsPacket = 167;
        public static final int DWE_Packet = 144;
        public static final int BWifiNetworkDataPacket = 147;
        public static final int WCCP_PingPacket = 142;
        public static final int CruxBtleWrite = 319;
        public static final int BWorkoutDataV2Part = 321;
        public static final int BWorkoutDataV2Rsp = 322;
        public static final int BWorkoutDataV2Req = 323;
        public static final int BWorkoutDataV2ReqRsp = 324;
        public static final int BGetPlanIdReq = 243;
        public static final int BFileInfosPart = 223;
        public static final int BFileGetInfosReqPart = 221;
        public static final int FCP_PedalOffsetCalibrationPacket = 338;
        public static final int BGetAppCfgPacketV2 = 270;
        public static final int BSendPlanIdReqPart = 241;
        public static final int BWifiNetworkNamePacket = 151;
        public static final int BCompCfgPacketV1 = 152;
        public static final int BShareAuthDataPacket = 153;
        /**
         * Hex and decimal literals share one numbering: 0x135 is 309, which sits next to
         * ATCPR_GetZeroTiltOffsetPacket at 310.
         */
        public static final int ATCPR_SetZeroTiltOffsetPacket = 0x135;
        public static final int BConnectHiddenWifiRsp = 219;
        public static final int GCTypePacket = 174;

        public static final int BConnectHiddenWifiReqPart = 218;
        /**
         * 0x12B is 299 and 0x12E below is 302, both in the same number space as the decimal
         * constants around them.
         */
        public static final int PPM_CoastingPacket = 0x12B;
        public static final int HCPE_SettingsPacket = 0x12E;


        /**
         * 0x12F is 303, just after HCPE_SettingsPacket at 302.
         */
        public static final int RawAntBtlePacket = 0x12F;
        public static final int CpmCtfCalibrationRequiredPacket = 233;
        public static final int MuscleOxygenPacket = 209;
        public static final int BBoltCfgPacketV1 = 164;
        public static final int SensorLocationPacket=179;

        public static final int ANTTyrePressureAlertPacket = 273;
        public static final int ANTTyrePressureTempPacket = 274;
        public static final int ATCPE_AutoSpindownResultsPacket = 334;
        public static final int ATCPE_HubHeightChangedPacket = 263;
        public static final int ATCPE_NoAutoSpindownResultsAvailablePacket = 335;
        public static final int ATCPR_GetAutoSpindownResultsPacket = 333;
        public static final int ATCPR_GetHubHeightPacket = 254;
        public static final int ATCPR_GetTargetTiltPacket = 258;
        public static final int ATCPR_GetTiltLimitsPacket = 261;
        public static final int ATCPR_GetTiltModePacket = 262;
        public static final int ATCPR_GetTiltPacket = 260;
        public static final int ATCPR_GetWheelBasePacket = 256;
        public static final int ATCPR_GetZeroTiltOffsetPacket = 310;
        public static final int ATCPR_SetTargetTiltPacket = 259;
        public static final int ATCPR_SetWheelBasePacket = 257;
        public static final int BAllowWifiPacket = 155;
        public static final int BCPE_HealthDataPacket = 312;
        public static final int BCPR_BikeConfigPacket = 307;
        public static final int BCPR_GetHealthDataPacket = 311;
        public static final int BDeleteShareSitePacket = 154;
        public static final int BDisplayCfgResetPacket = 188;
        public static final int BFileDataPacket = 227;
        public static final int BFileDataRsp = 306;
        public static final int BFileGetInfosRsp = 222;
        public static final int BFileStartTransferReqPart = 224;
        public static final int BFileStartTransferRsp = 225;
        public static final int BFileUnknownOpCodeRsp = 327;
        public static final int BFitStartTransferPacket = 214;
        public static final int BFitStopTransferPacket = 215;
        public static final int BForgetWifiPacket = 150;
        public static final int BGetPlansPacketV2 = 331;
        public static final int BGetPowerZoneCfgsPacketV2 = 342;
        public static final int BGetRouteInfoReq = 230;
        public static final int BGetSensorCfgPacketV2 = 271;
        public static final int BGetShareSiteAuthStatusPacket = 156;
        public static final int BGetWorkoutStatusPacket = 157;
        public static final int BMapActionCfgPacket = 212;
        public static final int BMapStatusCfgPacket = 213;
        public static final int BNotifConnectAncs = 186;
        public static final int BNotifReqPacket = 163;
        public static final int BPartitionInfoCfgPacket = 211;
        public static final int BPlanSyncRemoteReq = 332;
        public static final int BRemoteWorkoutCmdEventPacket = 232;
        public static final int BSendPlanIdRsp = 242;
        public static final int BSendRouteInfoReqPart = 228;
        public static final int BSendRouteInfoRsp = 229;
        public static final int BSensorStatusPacket = 170;
        public static final int BSetRiderLocationPacket = 189;
        public static final int BSetRiderNamePacket = 190;
        public static final int BSetWorkoutStatusPacket = 158;
        public static final int BStopDiscoveryPacket = 169;
        public static final int BStopWifiScanPacket = 146;
        public static final int BWorkoutDataV1Packet = 159;
        public static final int BWorkoutDeletionsReqPart = 216;
        public static final int BWorkoutDeletionsRsp = 217;
        public static final int BWorkoutDisplayValuesPacket = 231;
        public static final int BatteryPercentPacket = 207;
        public static final int BatteryStatePacket = 206;
        public static final int CPMCPWR_EnableAntRadioPacket = 88;
        public static final int CPMCPWR_InitSpindownBrakeOnPacket = 194;
        public static final int CPMCPWR_ReadModelBrakeStrengthPacket = 195;
        public static final int CPMCPWR_SetExternalANTDeviceIdPacket = 336;
        public static final int CPMCPWR_SetModeFtpPacket = 185;
        public static final int CPMCPW_SetStdModePacket = 184;
        public static final int DCPR_NotificationDisplayPacket = 192;
        public static final int DFU4CP_ActivateAndResetPacket = 111;
        public static final int DFU4CP_ExitDfuPacket = 110;
        public static final int FCPR_GetPedalAutoCalibrationPacket = 340;
        public static final int FCPR_SetPedalAutoCalibrationPacket = 341;
        public static final int FECCapabilitiesPacket = 239;
        public static final int GCCCPR_GetControlFeaturesPacket = 244;
        public static final int GCCCPR_GetInclineSettingsPacket = 249;
        public static final int GCCCPR_GetIndoorBikeValueSettingsPacket = 253;
        public static final int GCCCPR_GetResistanceSettingsPacket = 250;
        public static final int GCCCPR_GetSpeedSettingsPacket = 248;
        public static final int GCCCPR_GetTargetHeartRateSettingsPacket = 252;
        public static final int GCCCPR_GetTargetPowerSettingsPacket = 251;
        public static final int GCCCPR_SetValuePacket = 246;
        public static final int GCCCPR_WorkoutControlPacket = 247;
        public static final int GCSendCadencePacket = 182;
        public static final int GCUDCPR_ItemUploadPacket = 199;
        public static final int GCUDCPR_RequestSupportedWorkoutPacket = 202;
        public static final int GCUDCPR_UploadIssuesPacket = 200;
        public static final int GCUDCPR_UserDataInputPacket = 201;
        public static final int GearSelectionPacket = 208;
        public static final int HCPE_ModePacket = 300;
        public static final int HCPR_GetConfigPacket = 277;
        public static final int HCPR_GetModePacket = 280;
        public static final int HCPR_SetConfigPacket = 278;
        public static final int HCPR_SetFanSpeedPacket = 276;
        public static final int HCPR_SetModePacket = 281;
        public static final int ManualZeroCalibrationResultPacket = 301;
        public static final int PPM_AutoZeroModeCodec_GetRsp = 287;
        public static final int PPM_AutoZeroModeCodec_SetRsp = 288;
        public static final int PPM_CrankLengthCodec_GetRsp = 294;
        public static final int PPM_ForcePreviewCodec_Rsp = 286;
        public static final int PPM_MagnetCalibModeCodec_EnterRsp = 289;
        public static final int PPM_MagnetCalibModeCodec_ExitRsp = 290;
        public static final int PPM_MagnetCalibModeCodec_GetRsp = 291;
        public static final int PPM_MagnetStatusCodec_GetRsp = 295;
        public static final int PPM_ManualZeroCodec_Rsp = 285;
        public static final int PPM_SensorModeCodec_GetRsp = 292;
        public static final int PPM_SensorModeCodec_SetRsp = 293;
        public static final int RSCM_Packet = 95;
        public static final int TXCPE_ActivityPartPacket = 135;
        public static final int TXCPR_GetActivityTypePacket = 124;
        public static final int TXCPR_GetAppConfigPacket = 125;
        public static final int TXCPR_GetDeviceTimePacket = 127;
        public static final int TXCPR_GetSummariesPacket = 121;
        public static final int TXCPR_ResetActivityCalibrationPacket = 129;
        public static final int TXCPR_SetActivityCalibrationPacket = 131;
        public static final int TXCPR_SetActivityTypePacket = 132;
        public static final int TXCPR_SetAppConfigPacket = 133;
        public static final int TXCPR_SetDeviceTimePacket = 134;
        public static final int TXCPR_VibratePacket = 128;
        public static final int WCCPR_ConnectionAppNamePacket = 97;
        public static final int WCCPR_ConnectionAppUuidPacket = 98;
        public static final int WCCPR_ConnectionConfirmPacket = 99;
        public static final int WCCPR_ConnectionDeviceNamePacket = 100;
        public static final int WCCPR_ConnectionInitPacket = 96;
        public static final int WCCP_ConnectionConfirmPacket = 101;
        public static final int WCCP_ShutdownPacket = 143;
        public static final int WSDR_DisableClmTypesPacket = 315;
        public static final int WSDR_EnableClmTypesPacket = 316;
    }

    //|****************************************************************************************************|
    //|							Public Members and methods							   |
    //|****************************************************************************************************|
    protected Packet(int packetType) {
        // Java runs this before the rest of any subclass constructor body, so both stamps are
        // taken before the subclass reads its own fields. Wall-clock and uptime are read one after
        // the other here, so they describe nearly the same moment.
        this.mPacketType = packetType;
        mTimeMs = TimeInstant.nowMs();
        mUpTimeMs = TimePeriod.upTimeMs();
    }

    /**
     * Uses an uptime supplied by the caller but still reads wall-clock now, so the two stamps can
     * describe different moments. For example, if upTimeMs was captured 2000 ms before this call,
     * getTimeMs is about 2000 ms later than the instant that getUpTimeMs names.
     */
    protected Packet(int packetType, long upTimeMs) {
        this.mPacketType = packetType;
        mTimeMs = TimeInstant.nowMs();
        mUpTimeMs = upTimeMs;
    }

    /**
     * Neither clock is read here. Both values come from the caller unchanged, so the packet's
     * timing is exactly what the caller recorded.
     */
    protected Packet(int packetType,long timeMs, long upTimeMs) {
        this.mPacketType = packetType;
        mTimeMs = timeMs;
        mUpTimeMs = upTimeMs;
    }

    /**
     * Returns the id set at construction, which stays fixed for the packet's whole life.
     */
    public int getPacketType() {
        return mPacketType;
    }

    /**
     * Synchronized so that callers on different threads share one cached TimeInstant instead of
     * racing to write mTime.
     */
    @Deprecated
    public  synchronized TimeInstant getTime() {
        // Built lazily on first call from the final mTimeMs, so later calls return the same
        // instance and its value never differs from getTimeMs.
        if (mTime==null) {
            mTime = TimeInstant.fromMs(mTimeMs);
        }
        return mTime;
    }

    /**
     * @return time the packet was decoded in since 1970 in ms
     */
    public long getTimeMs() {
        return mTimeMs;
    }

    /**
     * @return time the packet was decoded in device uptime millis
     */
    public long getUpTimeMs() {
        return mUpTimeMs;
    }

    /**
     * Abstract so every concrete packet must supply its own description. The error path in create
     * does not call it and logs the raw hex instead, because no packet exists when decoding fails.
     */
    @Override
    public abstract String toString();

    /**
     * Same as getPacketType() == packetType. The annotation on the parameter marks the expected
     * constants but enforces nothing at runtime.
     */
    public boolean isType(@PacketType.PacketTypeEnum int packetType) {
        return mPacketType == packetType;
    }

    //|****************************************************************************************************|
    //|							Static Public Members and methods								   |
    //|****************************************************************************************************|

    /**
     * Creates a packet of the corresponding type initialized with the supplied data.
     *
     * @param packetType The Bluetooth characteristic type the data was received on.
     * @param data       The packet data.
     * @return The corresponding packet, or null if the type is not supported or the data could not be decoded.
     */
    public static Packet create(int packetType, byte[] data) {

        // Null or empty input returns null before the decoder is touched, so the thread's decoder
        // keeps whatever it held from the previous call. This log passes the characteristic id as
        // a raw int rather than its readable name.
        if (data==null || data.length==0) {
            Log.e(TAG, "create", packetType, "empty data");
            return null;
        }

        // Each thread reuses one Decoder, so create does not allocate one per packet. The instance
        // stays valid only until the next create on the same thread resets it.
        Decoder decoder = sDecoderRef.get();
        // Must happen before the switch, because the same instance served earlier calls on this
        // thread and every decoding branch reads from it. The call sits outside the try, so an
        // exception here propagates instead of being logged and tracked.
        decoder.reset(data);

        try {
            // Packet types are Bluetooth characteristic ids
            switch (packetType) {
                // Ids in this group log a warning and return null without any decode attempt.
                case 0x0000:
                case 0x81D8:
                case 0xABCE:
                case 0xF38C:
                    Log.w(TAG, "create UNKNOWN");
                    return null;
                case 0x2A01:
                    return new AppearancePacket(decoder);
                case 0x2A00:
                    return new DeviceNamePacket(decoder);
                case 0x2A5D:
                    return SensorLocationPacket.decode(decoder);
                // This id is rejected with Log.assert_ and null instead of being decoded, and the
                // message points callers to a different method.
                case 0x2A63:
                    Log.assert_("Wrong function, use create_CPMM_Packet");
                    return null;
                case 0x2A04:
                    return PeriphPrefConnParamPacket.decode(decoder);
                case 0x2A5B:
                    return new CSCM_Packet(decoder);
                // Unlike most branches, these two subclasses receive the raw array instead of the
                // decoder, so they parse the bytes without using the decoder reset above.
                case 0x2A37:
                    return new HRM_Packet(data);
                case 0x2A53:
                    return new RSCM_Packet(data);
                case 0x2A19:
                    return new BatteryLevelPacket(decoder);
                case 0x2A1A:
                    return new PowerStatePacket(decoder);
                case 0x2A1B:
                    return new LevelStatePacket(decoder);
                case 0x2A23:
                    return new SystemIdPacket(decoder);
                case 0x2A24:
                    return new ModelNumberPacket(decoder);
                case 0x2A25:
                    return new SerialNumberPacket(decoder);
                case 0x2A26:
                    return new FirmwareRevisionPacket(decoder);
                case 0x2A27:
                    return new HardwareRevisionPacket(decoder);
                case 0x2A28:
                    return new SoftwareRevisionPacket(decoder);
                case 0x2A29:
                    return new ManufacturerNamePacket(decoder);
                case 0x1531:
                    // A branch that calls a static create or decode returns whatever that factory
                    // returns, including null, and create passes it straight to its own caller.
                    return DFUCP_Packet.create(decoder);
                case 0xE002:
                    return FCP_Packet.create(decoder);
                case 0xE003:
                    return new WeightScaleControlPointPacket(decoder);
                case 0xE004:
                    return new FD_Packet(decoder);
                case 0xE005:
                    return CPMCPW_Packet.decode(decoder);
                case 0xE006:
                    return DCP_Packet.create(decoder);
                case 0xE007:
                    return DTCP_Packet.create(decoder);
                case 0xE009:
                    return WCCP_Packet.create(decoder);
                case 0xE00B:
                     return new DWE_Packet(decoder);
                case 0xE00E:
                    return new TXMAC_Packet(decoder);
                case 0xE010:
                	  return new MAM_Packet(decoder);
                case 0xE011:
                    return TXCP_Packet.create(decoder);
                case 0xE018:
                    return BWifiPacket.create(decoder);
                case 0xE019:
                    return BCfgPacket.create(decoder);
                case 0xE01A:
                    return BSharePacket.create(decoder);
                case 0xE01B:
                    return new GCProgramNamePacket(decoder);
                case 0xE01C:
                    return BWorkoutPacket.create(decoder);
                case 0xE01D:
                    return new GCMeasurementPacket(decoder);
                case 0xE01E:
                    return new GCStatePacket(decoder);
                case 0xE01F:
                    return GCTypePacket.create(decoder);
                case 0xE020:
                    return new GCStateNamePacket(decoder);
                case 0xE022:
                    return BNotifPacket.create(decoder);
                case 0xE023:
                    return BSensorPacket.create(decoder);
                case 0xE024:
                    return GCUDCP_Packet.create(decoder);
                case 0xE030:
                    return DFU4CP_Packet.create(decoder);
                case 0xE036:
                    return BFilePacket.create(decoder);
                case 0xE03B:
                	return WSD_Packet.create(decoder);
                // Ids known here but not decoded. Each is logged as an error using the readable
                // name from BluetoothCharacteristicType, and create returns null.
                case 0x120D:
                case 0x1532:
                case 0xC6E9:
                case 0xD8F3:
                case 0xE016:
                case 0xE028:
                case 0xE02F:
                	Log.e(TAG, "create packet not supported", BluetoothCharacteristicType.toString(packetType));
                    return null;
                // Ids in this group return null with no log at all, so the caller gets the same
                // result as a decoding failure but nothing is recorded.
                case 0x2A05:
                case 0x2A65:
                case 0x2A66:
                case 0x2A98:
                case 0x2ACC:
                case 0x2AD2:
                case 0x2AD6:
                case 0x2AD8:
                case 0x2AD9:
                case 0x2ADA:
                case 0xE037:
                case 0xE038:
                case 0xE039:
                case 0xE03A:
                case 0xE03F:
                	return null;
                // Any id not listed above reaches Log.assert_ with its raw number and then returns
                // null. A newly handled characteristic needs its own case, or its data falls
                // through to here.
                default:
                    Log.assert_(packetType);
                    return null;
            }
        } catch (Exception e) {

            // Any Exception thrown while a branch constructs or decodes its packet ends up here.
            // The readable type name and the full payload hex are built once and used both in the
            // log line and in the tracking key.
            String packetTypeStr = BluetoothCharacteristicType.toString(packetType);
            String hexStr = Convert.bytesToHexString(data);

            Log.e(TAG, "create", packetTypeStr, e.getMessage(), hexStr);

            // The key joins the characteristic name, a colon and the hex from
            // Convert.bytesToHexString. The same bytes received on two different characteristics
            // therefore make two separate entries.
            String key = packetTypeStr + ":" + hexStr;
            // put returns the previous value, which is null only when the key was absent, so first
            // is true once per key. ConcurrentHashMap makes put atomic, so this holds even when
            // two threads fail on the same key. For example, one bad payload arriving twice gives
            // null and then TRUE, so only the first arrival is tracked.
            boolean first = sTrackedDecodingErrors.put(key, true) == null;

            // Only the first failure for each key reaches event tracking, which keeps repeated
            // identical bad payloads from flooding it; later repeats still get the Log.e line
            // above.
            if (first) {
                Log.trackEvent("BtlePacketDecodingErrors", packetTypeStr, hexStr);
            }

            // A failure is reported by returning null, the same as an unsupported or ignored id,
            // so callers cannot tell the cases apart from the result alone.
            return null;
        }
    }

    /**
     * Decodes CPMMW_Packet data outside the switch and returns it under the CPMM_Packet type. It
     * allocates a new Decoder on each call instead of using the thread-local one. Failures are
     * logged with the payload hex and a stack trace but are not added to the tracking map.
     */
    public static CPMM_Packet create_CPMMW_Packet(byte[] data) {
        // Only the empty case is handled here, by returning null. The data must be non-null,
        // because data.length is read before anything else.
        if (data.length==0) {
            Log.e(TAG, "create_CPMMW_Packet CYC_POWER_METER_MEASUREMENT empty data");
            return null;
        }

        // This fresh Decoder belongs to this call alone, so it is independent of any thread-local
        // decoder that create is using on the same thread.
        Decoder decoder = new Decoder(data);

        try {
            return CPMMW_Packet.create(decoder);
        } catch (Exception e) {
            // Catches any Exception from CPMMW_Packet.create, so a malformed payload returns null
            // here instead of propagating to the caller.
            Log.e(TAG, "create_CPMMW_Packet", e.getMessage(), Convert.bytesToHexString(data));
            e.printStackTrace();
            return null;
        }
    }

    //|********************************************************************************************************************************************|
    //|										Private members and methods											 	 |
    //|********************************************************************************************************************************************|
	private TimeInstant mTime;
    /**
     * Type id from the constructor, read by getPacketType and isType.
     */
    private final int mPacketType;
    /**
     * Wall-clock milliseconds since 1970, as returned by getTimeMs, and the source from which
     * getTime lazily builds mTime.
     */
    private final long mTimeMs;
    /**
     * Device uptime in milliseconds, as returned by getUpTimeMs, taken either from
     * TimePeriod.upTimeMs or from the caller.
     */
    private final long mUpTimeMs;

    /**
     * Holds one Decoder per thread, created on first use and reset with new bytes by create.
     * Because each instance is confined to one thread it needs no locking, and create calls on
     * different threads never share a decoder.
     */
    private static final ThreadLocal<Decoder> sDecoderRef = new ThreadLocal<Decoder>() {
        @Override
        protected Decoder initialValue() {
            // The empty array only seeds the instance. create returns early on empty input and
            // resets the decoder with real data before any branch reads from it.
            return new Decoder(new byte[0]);
        }
    };

    /**
     * Records the type-and-payload keys already sent to Log.trackEvent. The values are always true
     * and only a key's presence matters. The map is shared by all threads calling create and
     * nothing in this class removes entries, so a key stays for the life of the class.
     */
    private static final Map<String, Boolean> sTrackedDecodingErrors = new ConcurrentHashMap<>();

}
