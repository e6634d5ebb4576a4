// Stand-in for the Chainway UHF SDK's tag record: a tag's EPC and the RSSI it was read at.
package com.rscja.deviceapi.entity

class UHFTAGInfo(val epc: String?, val rssi: String?)
