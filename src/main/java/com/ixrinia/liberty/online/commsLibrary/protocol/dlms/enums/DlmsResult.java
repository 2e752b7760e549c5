/*
 * Gives each DLMS outcome an int code, and forValue maps a code back to its constant through a map
 * the constructors fill. Codes fall in ranges: 0x00 success, 0x65 to 0x81 and 0xF5 to 0xFE link
 * and frame results, 0x2711 upward debug messages, 0x2AF9 upward association results, and 0x4E20
 * upward grouped error kinds followed by extra codes.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums;

import java.util.HashMap;

public enum DlmsResult {
    Success(0x00),
    Failure(0x65),
    response_timeout(0x66),
    bad_seq_number(0x67),
    unknown_frame(0x68),
    hdlc_ua(0x69),
    hdlc_dm(0x6A),
    hdlc_rnr(0x6B),
    hdlc_i(0x6C),
    no_space_cosem(0x6D),
    bad_llc_header(0x6E),
    encode_error(0x6F),
    bad_invokeid(0x70),
    unknown_result(0x71),
    bad_sn_seq(0x72),
    bad_blockno(0x73),
    bad_rlrqreason(0x74),
    /**
     * Stored as int, so 0xF5 stays 245; the same literal cast to byte would be -11.
     */
    aborted(0xF5),
    waiting_window(0xFD),
    waiting_block(0xFE),

    disc_failure(0x7C),
    connectionabort(0x7D),
    next_req_available(0x7E),
    Comms_Failure(0x7F),

    next_tcp_req_available(0x80),
    next_tcp_data_expected(0x81),


    // Application layer debug messages
    Common_Debug(0x2711),
    /**
     * The debug codes run one per constant from 0x2711 (10001) to 0x2723 (10019).
     */
    No_Data_Found(0x2712),
    Junk_Data_Found(0x2713),
    Invalid_Client_Address(0x2714),
    Invalid_Server_Address(0x2715),
    Invalid_HCS(0x2716),

    //Nagotiation Layer debug messages
    Invalid_Frame(0x2717),
    Invalid_FCS(0x2718),
    Invalid_Nagotiation_Parameters(0x2719),
    UI_Frame(0x271A),
    Invalid_Information(0x271B),
    Invalid_AARE(0x271C),
    Invalid_Application_Context(0x271D),
    Invalid_Auth_Mechanism_Name(0x271E),
    Invalid_Comms_Protocol(0x271F),
    Invalid_Response_Type(0x2720),
    Invalid_InvokeId(0x2721),
    HLS_Association_Failed(0x2722),
    Disconnected(0x2723),

    // Aare Debug Messages
    // Association Result
    // Type:Reject Permanent
    no_reason_given(0x2AF9),
    /**
     * The reject reasons run consecutively from 0x2AF9 (11001) to 0x2B06 (11014).
     */
    application_context_name_not_supported(0x2AFA),
    calling_AP_title_not_recognized(0x2AFB),
    calling_AP_invocation_identifier_not_recognized(0x2AFC),
    calling_AE_qualifier_not_recognized(0x2AFD),
    calling_AE_invocation_identifier_not_recognized(0x2AFE),
    called_AP_title_not_recognized(0x2AFF),
    called_AP_invocation_identifier_not_recognized(0x2B00),
    called_AE_qualifier_not_recognized(0x2B01),
    called_AE_invocation_identifier_not_recognized(0x2B02),
    authentication_mechanism_name_not_recognised(0x2B03),
    authentication_mechanism_name_required(0x2B04),
    authentication_failure(0x2B05),
    authentication_required(0x2B06),

    /**
     * These sit at 0x2B5D and 0x2B5E, that is 11101 and 11102, a hundred above the first reject
     * reason.
     */
    rejectedPermanent(0x2B5D),
    rejectedTransient(0x2B5E),

    // Application Reference
    app_ref_other(0x4E20),
    /**
     * From here each group starts on a round decimal hundred: 0x4E20 is 20000, 0x4E84 20100,
     * 0x4EE8 20200, 0x4F4C 20300, 0x4FB0 20400, 0x5014 20500, 0x5078 20600, 0x50DC 20700 and
     * 0x51A4 20900, with no group at 20800.
     */
    app_ref_time_elapsed(0x4E21),
    app_ref_unreachable(0x4E22),
    app_ref_invalid(0x4E23),
    app_ref_context_unsupported(0x4E24),
    app_ref_provider_communication_error(0x4E25),
    app_ref_deciphering_error(0x4E26),

    // Hardware Resource
    hardware_other(0x4E84),
    hardware_memory_unavailable(0x4E85),
    hardware_processor_resource_unavailable(0x4E86),
    hardware_mass_storage_unavailable(0x4E87),
    hardware_other_resource_unavailable(0x4E88),

    // Vde State
    vde_state_other(0x4EE8),
    vde_state_no_dlms_context(0x4EE9),
    vde_state_loading_data_set(0x4EEA),
    vde_state_status_nochange(0x4EEB),
    vde_state_status_inoperable(0x4EEC),

    // Service
    service_other(0x4F4c),
    /**
     * Lowercase hex digits give the same values, so 0x4F4c to 0x4F4e are 20300 to 20302.
     */
    service_pdu_size(0x4F4d),
    service_unsupported(0x4F4e),

    // Definition
    definition_other(0x4FB0),
    definition_object_undefined(0x4FB1),
    definition_object_class_inconsistent(0x4FB2),
    definition_object_attribute_inconsistent(0x4FB3),

    // Access
    access_other(0x5014),
    access_scope_of_access_violated(0x5015),
    access_object_access_violated(0x5016),
    access_hardware_fault(0x5017),
    access_object_unavailable(0x5018),

    // Initiate
    initiate_other(0x5078),
    initiate_dlms_version_too_low(0x5079),
    initiate_incompatible_conformance(0x507A),
    initiate_pdu_size_too_short(0x507B),
    initiate_refused_by_the_VDE_Handler(0x507C),

    // Load Data Set
    load_data_set_other(0x50DC),
    load_data_set_primitive_out_of_sequence(0x50DD),
    load_data_set_not_loadable(0x50DE),
    load_data_set_dataset_size_too_large(0x50DF),
    load_data_set_not_awaited_segment(0x50E0),
    load_data_set_interpretation_failure(0x50E1),
    load_data_set_storage_failure(0x50E2),
    load_data_set_data_set_not_ready(0x50E3),

    // Task
    task_other(0x51A4),
    task_no_remote_control(0x51A5),
    task_ti_stopped(0x51A6),
    task_ti_running(0x51A7),
    task_ti_unusable(0x51A8),

    // Extra error codes.

    Invalid_Vend_Amount(0x51A9),
    Invalid_Ciphering_Response_Tag(0x51AA),
    Invalid_Auth_Tag(0x51AB),
    Ciphering_Not_Required(0x51AC),
    Not_Implemented(0x51AD);

    public static final int SIZE = Integer.SIZE;
    private int intValue;

    DlmsResult(int intValue) {
        this.intValue = intValue;
        // Codes must stay unique; a repeated code would replace the earlier constant in the map,
        // so forValue would return the later one.
        getMappings().put(intValue, this);
    }

    private static HashMap<Integer, DlmsResult> mappings;

    private static HashMap<Integer, DlmsResult> getMappings() {
        if (mappings == null) {
            synchronized (DlmsResult.class) {
                if (mappings == null) {
                    mappings = new HashMap<Integer, DlmsResult>();
                }
            }
        }
        return mappings;
    }

    /**
     * Boxes the int to an Integer key; a code with no constant, such as 0x01, returns null.
     */
    public static DlmsResult forValue(int value) {
        return getMappings().get(value);
    }

    public int getValue() {
        return intValue;
    }
}
