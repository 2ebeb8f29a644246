/*
 * Pushes a device's locally recorded activity to a remote server and applies settings the server
 * sends back. Each run first checks an enabled flag, then asks /device/getSyncStatus for the last
 * id the server holds for each kind of record. It applies the property and operator changes in
 * that reply, reads local rows with ids above those cursors, maps them to DTOs and posts them all
 * in one /device/sync request. Rows the server did not take are read again next run because its
 * cursors did not move. The db field set in provision is used throughout, and lastSyncError
 * carries over between runs so that a run of failures raises one alert.
 */
package eu.prideno.raspui.base.pays.services;

import eu.prideno.api.ApiClient;
import eu.prideno.cd.server.api.dto.DeviceAlertDTO;
import eu.prideno.cd.server.api.dto.DeviceBaseRequestDTO;
import eu.prideno.cd.server.api.dto.DeviceCashContainerDTO;
import eu.prideno.cd.server.api.dto.DeviceCashFlowDTO;
import eu.prideno.cd.server.api.dto.DeviceCashSnapshotDTO;
import eu.prideno.cd.server.api.dto.DeviceIdentityDTO;
import eu.prideno.cd.server.api.dto.DeviceOperatorChangeDTO;
import eu.prideno.cd.server.api.dto.DeviceProductMenuDTO;
import eu.prideno.cd.server.api.dto.DevicePropertyChangeDTO;
import eu.prideno.cd.server.api.dto.DeviceReportDTO;
import eu.prideno.cd.server.api.dto.DeviceServiceCashDTO;
import eu.prideno.cd.server.api.dto.DeviceServiceDTO;
import eu.prideno.cd.server.api.dto.DeviceServiceOpDTO;
import eu.prideno.cd.server.api.dto.DeviceStateChangeDTO;
import eu.prideno.cd.server.api.dto.DeviceSyncDTO;
import eu.prideno.cd.server.api.dto.DeviceSyncStatusRequestDTO;
import eu.prideno.cd.server.api.dto.DeviceSyncStatusResponseDTO;
import eu.prideno.cd.server.api.dto.DeviceTransactionCashDTO;
import eu.prideno.cd.server.api.dto.DeviceTransactionChangeDTO;
import eu.prideno.cd.server.api.dto.DeviceTransactionDTO;
import eu.prideno.cd.server.api.dto.DeviceTransactionEventDTO;
import eu.prideno.cd.server.api.types.PayModel;
import eu.prideno.common.data.DateTime;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.client.AlertSeverity;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.services.ContinuousService;
import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.sdk.common.ushm.db.DeviceDbSupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Supplies the name, timing and per-iteration work of a ContinuousService; all state lives in the
 * db connection and the lastSyncError flag.
 */
public class SecondarySyncService extends ContinuousService {

    @Override
    protected void setUp(ContinuousService.ContinuousServiceSetup setup) {
        setup.setName("SecondarySync");
        // The sleep below is built as seconds times 1000, which suggests milliseconds, so this
        // delay would be 6 seconds before the first run.
        setup.setInitialDelay(6000);
        // Debug mode gives 6 * 1000 = 6000 between runs; otherwise 360 * 1000 = 360000, which is
        // six minutes if the unit is milliseconds.
        setup.setSleepBetweenIterations((RaspuiApplication.isDebugMode() ? 6 : 360) * 1000);
    }

    /**
     * Public and mutable, so other code can silence the error log; when false, a failing run still
     * raises the offline alert but logs nothing.
     */
    public static boolean REPORT_FAILURES = true;
    /**
     * Prefix for every key this service reads: secsync.enabled, secsync.id, secsync.url,
     * secsync.user and secsync.password, plus the component name on the offline alert.
     */
    public static String PROPERY_PREFIX = "secsync";

    /**
     * Set only in provision and used by every query, property read and alert below; it stays null
     * if the provisioned map held no connection.
     */
    SdbClientConnection db;

    @Override
    protected void provision(HashMap<Class, Object> provisionedObjects) {
        // The map is keyed by class, so the lookup yields whatever object was registered under
        // SdbClientConnection and casts it.
        db = (SdbClientConnection)provisionedObjects.get(SdbClientConnection.class);
    }

    @Override
    protected void execute() throws Exception {
        // Every exception thrown by the run, from the server calls, the queries or the mapping
        // lambdas, ends in the catch below rather than leaving execute.
        try {
            // When the flag is off, the run returns before contacting the server and leaves
            // lastSyncError unchanged.
            if (!db.getPropertyBool(PROPERY_PREFIX  + ".enabled")) {
                return;
            }
            Log.info("Synchronization attempt");
            // An unset or empty secsync.id falls back to the general sync.id property; if both are
            // missing, the identity is built with null.
            String deviceId = db.getPropertyStr(PROPERY_PREFIX  + ".id");
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = db.getPropertyStr("sync.id");
            }
            DeviceSyncStatusRequestDTO statusRequestDTO = new DeviceSyncStatusRequestDTO();
            setupRequestDTO(statusRequestDTO, deviceId);
            // A new client is built every run from the current properties, so a changed URL or
            // credentials take effect on the next iteration without a restart.
            ApiClient apiClient = new ApiClient(db.getPropertyStr(PROPERY_PREFIX  + ".url"), db.getPropertyStr(PROPERY_PREFIX  + ".user"), db.getPropertyStr(PROPERY_PREFIX  + ".password"));
            // The reply holds one last-known id per record kind; each getter below uses its id as
            // an exclusive lower bound.
            DeviceSyncStatusResponseDTO statusResponseDTO = apiClient.processApiRequest("/device/getSyncStatus", statusRequestDTO, DeviceSyncStatusResponseDTO.class);
            // A null status ends the run quietly: no alert is raised and lastSyncError is not
            // reset, unlike the success path.
            if (statusResponseDTO == null) {
                Log.warning("Unable to get synchronization status. Synchronization stopped.");
                return;
            }
            // Server-side property and operator changes are written locally before anything is
            // read for upload.
            processPropertyChanges(statusResponseDTO.getPropertyChanges());
            processOperatorChanges(statusResponseDTO.getOperatorChanges());
            // Runs before the upload queries, so the CashSnapshot query below sees the table as it
            // stands after this call.
            DeviceDbSupport.checkSnapshot(db);
            DeviceSyncDTO deviceSync = new DeviceSyncDTO();
            setupRequestDTO(deviceSync, deviceId);
            // Each list is capped by its query: 200 rows for most kinds, 1000 for cash flow, and
            // no cap for cash containers.
            deviceSync.setTransactions(getTransactionsToUpload(statusResponseDTO.getLastTransaction()));
            deviceSync.setTransactionChanges(getTransactionsByChangeToUpload(statusResponseDTO.getLastTransactionChange()));
            deviceSync.setCashFlow(getCashFlowToUpload(statusResponseDTO.getLastCashFlow()));
            deviceSync.setTransactionCash(getTransactionCashToUpload(statusResponseDTO.getLastTransactionCash()));
            deviceSync.setServiceCash(getServiceCashToUpload(statusResponseDTO.getLastServiceCash()));
            deviceSync.setTransactionEvents(getTransactionEventsToUpload(statusResponseDTO.getLastTransactionEvent()));
            // The only kind with no cursor: the whole CashContainer table is sent on every run.
            deviceSync.setCashContainers(getCashContainersToUpload());
            deviceSync.setCashSnapshots(getCashSnapshotsToUpload(statusResponseDTO.getLastCashSnapshot()));
            deviceSync.setServices(getServiceToUpload(statusResponseDTO.getLastService()));
            deviceSync.setServiceOps(getServiceOpsToUpload(statusResponseDTO.getLastServiceOp()));
            deviceSync.setStateChanges(getStateChangesToUpload(statusResponseDTO.getLastStateChange()));
            deviceSync.setAlerts(getAlertsToUpload(statusResponseDTO.getLastAlert()));
            deviceSync.setReports(getReportsToUpload(statusResponseDTO.getLastReport()));
            deviceSync.setProductMenus(getProductMenusToUpload(statusResponseDTO.getLastProductMenu()));
            deviceSync.setPropertyChanges(getPropertyChangesToUpload(statusResponseDTO.getLastPropertyChange()));
            deviceSync.setOperatorChanges(getOperatorChangesToUpload(statusResponseDTO.getLastOperatorChange()));
            // If this post throws, nothing local is marked, so the server's cursors stay put and
            // the same rows are sent again next time.
            apiClient.processApiRequest("/device/sync", deviceSync);
            Log.info("Synchronization success");
            // Large batches suggest more pending rows, so the next run is brought forward
            boolean checkAgain = false;
            // The threshold of 100 is below the 200 or 1000 caps, so a batch of 150 transactions
            // also brings the next run forward even though it was not cut off by its limit.
            checkAgain |= (deviceSync.getTransactions() != null && deviceSync.getTransactions().size() >= 100);
            checkAgain |= (deviceSync.getTransactionChanges() != null && deviceSync.getTransactionChanges().size() >= 100);
            checkAgain |= (deviceSync.getCashFlow() != null && deviceSync.getCashFlow().size() >= 100);
            checkAgain |= (deviceSync.getTransactionCash() != null && deviceSync.getTransactionCash().size() >= 100);
            checkAgain |= (deviceSync.getServiceCash() != null && deviceSync.getServiceCash().size() >= 100);
            checkAgain |= (deviceSync.getTransactionEvents() != null && deviceSync.getTransactionEvents().size() >= 100);
            // Because containers are sent in full, a table of 100 or more containers sets the flag
            // on every successful run.
            checkAgain |= (deviceSync.getCashContainers() != null && deviceSync.getCashContainers().size() >= 100);
            checkAgain |= (deviceSync.getCashSnapshots() != null && deviceSync.getCashSnapshots().size() >= 100);
            checkAgain |= (deviceSync.getServices() != null && deviceSync.getServices().size() >= 100);
            checkAgain |= (deviceSync.getServiceOps() != null && deviceSync.getServiceOps().size() >= 100);
            checkAgain |= (deviceSync.getStateChanges() != null && deviceSync.getStateChanges().size() >= 100);
            checkAgain |= (deviceSync.getAlerts() != null && deviceSync.getAlerts().size() >= 100);
            checkAgain |= (deviceSync.getReports() != null && deviceSync.getReports().size() >= 100);
            checkAgain |= (deviceSync.getProductMenus() != null && deviceSync.getProductMenus().size() >= 100);
            checkAgain |= (deviceSync.getPropertyChanges() != null && deviceSync.getPropertyChanges().size() >= 100);
            checkAgain |= (deviceSync.getOperatorChanges() != null && deviceSync.getOperatorChanges().size() >= 100);
            if (checkAgain) {
                // Asks the base service to run the next iteration early, with 10000 in place of
                // the usual sleep.
                expedite(10000);
            }
            // Cleared only after the sync post succeeds, so the next failure raises a fresh alert.
            lastSyncError = false;
        } catch (Exception ex) {
            // The flag makes the alert fire once per streak: a second failing run in a row adds no
            // alert until a success clears it.
            if (!lastSyncError) {
                lastSyncError = true;
                // The URL in the alert text is read again from the properties, so it names the
                // server that was tried in this run.
                db.addAlert(PROPERY_PREFIX, "sync.offline", "Error while synchronizing with " + db.getPropertyStr(PROPERY_PREFIX  + ".url"), AlertSeverity.Error);
            }
            // Logging is separate from the alert, so turning REPORT_FAILURES off does not stop the
            // alert.
            if (REPORT_FAILURES) {
                Log.error("Synchronisation error", ex);
            }
        }
    }

    /**
     * Instance state shared across runs; it starts false, so the first failure after start-up
     * always raises the alert.
     */
    private boolean lastSyncError = false;

    /**
     * Compared with an operator change's pending-change value; a match marks the operator as
     * deleted.
     */
    private static final String DELETED_GUID = "00000000-0000-0000-0000-000000000000";


    /**
     * Both the status request and the sync request extend the same base DTO, so one helper sets
     * the device identity on either.
     */
    public void setupRequestDTO(DeviceBaseRequestDTO requestDTO, String deviceId) {
        requestDTO.setDeviceIdentity(new DeviceIdentityDTO(deviceId));
    }

    private List<DeviceTransactionChangeDTO> getTransactionsByChangeToUpload(int lastTransChangeId) {
        // Several changes to one transaction after the cursor collapse into a single row carrying
        // the highest change id. For example, changes 11 and 12 on transaction 5 with cursor 10
        // give one row with TransactionChangeId 12. Rows are ordered by that change id and capped
        // at 200, so the server's cursor never passes a transaction left out of the batch.
        return db.executeQuery("with src as (select Transaction, max(TransactionChangeId) as TransactionChangeId from TransactionChange where TransactionChangeId > ? group by Transaction) select * from Transaction t join src s on t.TransactionId = s.Transaction::int order by s.TransactionChangeId limit 200;", lastTransChangeId)
                .stream()
                .map(record -> {
                    // The change id comes from the grouped src part of the query and the other
                    // columns from the joined Transaction row, since select * returns both.
                    DeviceTransactionChangeDTO dto = new DeviceTransactionChangeDTO();
                    dto.setTransactionChangeId(record.getInteger("TransactionChangeId"));
                    dto.setTransaction(getTransaction(record));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    /**
     * Ordered by id with a cap of 200, so the server's last id after this batch is the largest one
     * sent and the next run picks up right after it.
     */
    private List<DeviceTransactionDTO> getTransactionsToUpload(int lastTransId) {
        return db.executeQuery("select * from Transaction where TransactionId > ? order by TransactionId limit 200;", lastTransId)
                .stream()
                .map(record -> getTransaction(record))
                .collect(Collectors.toList());
    }

    /**
     * Shared mapper for new transactions and changed ones; the Bb columns become the billing
     * fields of the DTO.
     */
    private DeviceTransactionDTO getTransaction(Record record) {
        DeviceTransactionDTO dto = new DeviceTransactionDTO();
        dto.setTransactionId(record.getInteger("TransactionId"));
        dto.setCashReported(record.getInteger("CashReported"));
        dto.setCashIn(record.getInteger("CashIn"));
        dto.setCardIn(record.getInteger("CardIn"));
        dto.setCashRequested(record.getInteger("CashRequested"));
        dto.setCashOut(record.getInteger("CashOut"));
        dto.setProductMenu(record.getInteger("ProductMenu"));
        dto.setCreated(record.getDateTime("Created"));
        dto.setTerminated(record.getDateTime("Terminated"));
        dto.setTransactionType(record.getValue("TransactionType"));
        dto.setClientData(record.getValue("ClientData"));
        dto.setProductData(record.getValue("ProductData"));
        dto.setTerminalData(record.getValue("TerminalData"));
        dto.setClose(record.getValue("Close"));
        dto.setBillingStatus(record.getValue("BbStatus"));
        dto.setBillingId(record.getValue("BbTransactionNo"));
        dto.setBillingHash(record.getValue("BbTransactionHash"));
        dto.setBillingCreated(record.getDateTime("BbSent"));
        String payModel = record.getValue("PayModel");
        // A null or empty PayModel leaves the field unset; a name that PayModel does not define
        // makes valueOf throw IllegalArgumentException, which fails the whole run.
        if (payModel != null && !payModel.isEmpty()) {
            dto.setPayModel(PayModel.valueOf(payModel));
        }
        return dto;
    }

    private List<DeviceCashFlowDTO> getCashFlowToUpload(int lastCashFlow) {
        // The inner join adds the container name and drops any flow whose container has no
        // CashContainer row; this kind allows up to 1000 rows per batch.
        return db.executeQuery("select a.*, b.name from CashFlow a join CashContainer b on a.CashContainer = b.CashContainerId where a.CashFlowId > ? order by CashFlowId limit 1000;", lastCashFlow)
                .stream()
                .map(record -> {
                    DeviceCashFlowDTO dto = new DeviceCashFlowDTO();
                    dto.setCashFlowId(record.getInteger("CashFlowId"));
                    dto.setCashContainer(record.getInteger("CashContainer"));
                    dto.setCashContainerName(record.getValue("Name"));
                    dto.setChange(record.getInteger("Change"));
                    dto.setCreated(record.getDateTime("Created"));
                    dto.setService(record.getInteger("Service"));
                    dto.setTransaction(record.getInteger("Transaction"));
                    dto.setValue(record.getInteger("Value"));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    private List<DeviceAlertDTO> getAlertsToUpload(int lastAlert) {
        // Alert columns are read by their lower-case names, unlike the other tables here.
        return db.executeQuery("select * from Alert where AlertId > ? order by AlertId limit 200;", lastAlert)
                .stream()
                .map(record -> {
                    DeviceAlertDTO dto = new DeviceAlertDTO();
                    dto.setAlertId(record.getInteger("AlertId"));
                    dto.setComponent(record.getValue("component"));
                    dto.setAlertClass(record.getValue("class"));
                    dto.setText(record.getValue("text"));
                    dto.setSeverity(record.getValue("severity"));
                    dto.setCreated(record.getDateTime("created"));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    private List<DeviceReportDTO> getReportsToUpload(int lastReport) {
        // Each report carries its file contents Base64-encoded, so up to 200 files are read into
        // memory per run.
        return db.executeQuery("select * from Report where ReportId > ? order by ReportId limit 200;", lastReport)
                .stream()
                .map(record -> {
                    try {
                        DeviceReportDTO dto = new DeviceReportDTO();
                        dto.setReportId(record.getInteger("ReportId"));
                        dto.setTransaction(record.getValue("Transaction"));
                        dto.setService(record.getValue("Service"));
                        dto.setType(record.getValue("Type"));
                        dto.setName(record.getValue("Name"));
                        dto.setPath(record.getValue("Path"));
                        dto.setSaveResult(record.getValue("SaveResult"));
                        dto.setPrintResult(record.getValue("PrintResult"));
                        dto.setPrinter(record.getValue("Printer"));
                        dto.setCreated(record.getDateTime("Created"));
                        // A null Path makes the File constructor throw NullPointerException, which
                        // fails the run.
                        File dataFile = new File(dto.getPath());
                        String data = null;
                        // A missing file still uploads the report row, with null data and a
                        // warning in the log.
                        if (dataFile.exists()) {
                            data = Base64.getEncoder().encodeToString(Files.readAllBytes(dataFile.toPath()));
                        } else {
                            Log.warning("Report file " + dto.getPath() + " does not exists");
                        }
                        dto.setData(data);
                        return dto;
                    } catch (IOException ex) {
                        // Lambdas cannot throw checked exceptions, so a read failure is wrapped
                        // and aborts the stream and the run.
                        throw new RuntimeException(ex);
                    }
                })
                .collect(Collectors.toList());
    }

    private List<DeviceProductMenuDTO> getProductMenusToUpload(int lastProductMenuId) {
        // Same pattern as reports: the file named by FilePath is sent Base64-encoded with its
        // hash, but the path itself is not put in the DTO.
        return db.executeQuery("select * from ProductMenu where ProductMenuId > ? order by ProductMenuId limit 200;", lastProductMenuId)
                .stream()
                .map(record -> {
                    try {
                        DeviceProductMenuDTO dto = new DeviceProductMenuDTO();
                        dto.setProductMenuId(record.getInteger("ProductMenuId"));
                        dto.setHash(record.getValue("FileHash"));
                        dto.setCreated(record.getDateTime("Created"));
                        File dataFile = new File(record.getValue("FilePath"));
                        String data = null;
                        if (dataFile.exists()) {
                            data = Base64.getEncoder().encodeToString(Files.readAllBytes(dataFile.toPath()));
                        } else {
                            // The absolute path is logged, so a relative FilePath shows where the
                            // lookup actually happened.
                            Log.warning("Product menu file " + dataFile.getAbsolutePath() + " does not exists");
                        }
                        dto.setData(data);
                        return dto;
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }

                })
                .collect(Collectors.toList());
    }

    private List<DeviceServiceDTO> getServiceToUpload(int lastService) {
        // Service sessions in id order, capped at 200; the Convoy column is read as a boolean.
        return db.executeQuery("select * from Service where ServiceId > ? order by ServiceId limit 200;", lastService)
                .stream()
                .map(record -> {
                    DeviceServiceDTO dto = new DeviceServiceDTO();
                    dto.setServiceId(record.getInteger("ServiceId"));
                    dto.setOperator(record.getValue("Operator"));
                    dto.setConvoy(record.getBoolean("Convoy"));
                    dto.setCreated(record.getDateTime("Created"));
                    dto.setTerminated(record.getDateTime("Terminated"));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    private List<DeviceServiceOpDTO> getServiceOpsToUpload(int lastServiceOp) {
        // The Service column is sent as the parent service id of each operation.
        return db.executeQuery("select * from ServiceOp where ServiceOpId > ? order by ServiceOpId limit 200;", lastServiceOp)
                .stream()
                .map(record -> {
                    DeviceServiceOpDTO dto = new DeviceServiceOpDTO();
                    dto.setServiceOpId(record.getInteger("ServiceOpId"));
                    dto.setServiceId(record.getInteger("Service"));
                    dto.setOperation(record.getValue("Operation"));
                    dto.setCreated(record.getDateTime("Created"));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    private List<DeviceStateChangeDTO> getStateChangesToUpload(int lastStateChange) {
        // The join adds Visible from State and drops changes to any state whose Class ends in
        // "engaged"; skipped ids below the last sent id are not sent by later runs either.
        return db.executeQuery("select a.*, b.Visible from StateChange a join State b on a.State = b.StateId where a.StateChangeId > ? and b.Class not like '%engaged' order by StateChangeId limit 200;", lastStateChange)
                .stream()
                .map(record -> {
                    DeviceStateChangeDTO dto = new DeviceStateChangeDTO();
                    dto.setStateChangeId(record.getInteger("StateChangeId"));
                    dto.setStateId(record.getInteger("State"));
                    dto.setStateClass(record.getValue("Class"));
                    dto.setComponent(record.getValue("Component"));
                    dto.setNewValue(record.getValue("NewValue"));
                    dto.setOldValue(record.getValue("OldValue"));
                    dto.setVisible(record.getBoolean("Visible"));
                    dto.setCreated(record.getDateTime("Created"));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    private List<DeviceOperatorChangeDTO> getOperatorChangesToUpload(int lastOperatorChange) throws IOException {
        // Local operator edits in id order, including the Secret column and the Deleted time.
        return db.executeQuery("select * from OperatorChange where OperatorChangeId > ? order by OperatorChangeId limit 200;", lastOperatorChange)
                .stream()
                .map(record -> {
                    DeviceOperatorChangeDTO dto = new DeviceOperatorChangeDTO();
                    dto.setOperatorChangeId(record.getInteger("OperatorChangeId"));
                    dto.setOperatorId(record.getInteger("Operator"));
                    dto.setName(record.getValue("Name"));
                    dto.setDisplayName(record.getValue("DisplayName"));
                    dto.setSecret(record.getValue("Secret"));
                    dto.setRole(record.getValue("Role"));
                    dto.setCreated(record.getDateTime("Created"));
                    dto.setDeleted(record.getDateTime("Deleted"));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    /**
     * Local property edits with old and new key and value, so the server sees renames as well as
     * value changes.
     */
    private List<DevicePropertyChangeDTO> getPropertyChangesToUpload(int lastPropertyChange) throws IOException {
        return db.executeQuery("select * from PropertyChange where PropertyChangeId > ? order by PropertyChangeId limit 200;", lastPropertyChange)
                .stream().map(record -> {
                    DevicePropertyChangeDTO dto = new DevicePropertyChangeDTO();
                    dto.setPropertyChangeId(record.getInteger("PropertyChangeId"));
                    dto.setPropertyId(record.getInteger("Property"));
                    dto.setOldKey(record.getValue("OldKey"));
                    dto.setNewKey(record.getValue("NewKey"));
                    dto.setOldValue(record.getValue("OldValue"));
                    dto.setNewValue(record.getValue("NewValue"));
                    dto.setCreated(record.getDateTime("Created"));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    private List<DeviceCashContainerDTO> getCashContainersToUpload() throws IOException {
        // Reads the whole table without filter or order, giving current counts and sums rather
        // than a change log.
        return db.select("CashContainer")
                .stream()
                .map(record -> {
                    DeviceCashContainerDTO dto = new DeviceCashContainerDTO();
                    dto.setCashContainerId(record.getInteger("CashContainerId"));
                    dto.setCapacity(record.getInteger("Capacity"));
                    dto.setCount(record.getInteger("Count"));
                    dto.setName(record.getValue("Name"));
                    dto.setSum(record.getInteger("Sum"));
                    dto.setValue(record.getInteger("Value"));
                    dto.setWebComponentIndex(record.getValue("WebComponentIndex"));
                    dto.setWebComponentClass(record.getValue("WebComponentClass"));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    private List<DeviceCashSnapshotDTO> getCashSnapshotsToUpload(int lastCashSnapshot) throws IOException {
        // Snapshots in id order, capped at 200; Date is read as a plain string value rather than
        // through getDateTime.
        return db.executeQuery("select * from CashSnapshot where CashSnapshotId > ? order by CashSnapshotId limit 200", lastCashSnapshot)
                .stream().map(record -> {
                    DeviceCashSnapshotDTO dto = new DeviceCashSnapshotDTO();
                    dto.setCashSnapshotId(record.getInteger("CashSnapshotId"));
                    dto.setCount(record.getInteger("Count"));
                    dto.setName(record.getValue("Name"));
                    dto.setDate(record.getValue("Date"));
                    dto.setSum(record.getInteger("Sum"));
                    dto.setValue(record.getInteger("Value"));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    /**
     * Returns at once on a null list; an empty list writes nothing.
     */
    private void processPropertyChanges(List<DevicePropertyChangeDTO> propertyChanges) {
        if(propertyChanges == null) {
            return;
        }
        propertyChanges.forEach(dto -> {
            // Only NewKey and NewValue are used, so a rename writes the new key and leaves any
            // property under the old key as it is.
            db.setProperty(dto.getNewKey(), dto.getNewValue());
        });
    }

    /**
     * Returns at once on a null list; an empty list writes nothing.
     */
    private void processOperatorChanges(List<DeviceOperatorChangeDTO> operatorChanges) {
        if(operatorChanges == null) {
            return;
        }
        // Each server-side operator change is upserted into the local Operator table, keyed by the
        // operator id as a string.
        operatorChanges.forEach(dto -> {
            String pendingChange = dto.getPendingChange();
            try {
                db.insertOrUpdate("Operator", "" + dto.getOperatorId())
                        .addValue("Name", dto.getName())
                        .addValue("DisplayName", dto.getDisplayName())
                        .addValue("Role", dto.getRole())
                        .addValue("Secret", dto.getSecret())
                        .addValueIf("Deleted", DateTime.now(), DELETED_GUID.equals(pendingChange))
                        .execute();
            } catch (IOException ex) {
                // Wrapping stops forEach at the failing operator, so later changes in the list are
                // not applied and the run fails.
                throw new RuntimeException(ex);
            }
        });
    }

    private List<DeviceTransactionCashDTO> getTransactionCashToUpload(int lastTransactionCash) {
        // Only rows with Done set are eligible, and none after a row still without Done. Rows are
        // ordered by id because the server's last id is the cursor.
        return db.executeQuery("select * from TransactionCash a where a.TransactionCashId > ? and a.Done is not null and not exists (select 1 from TransactionCash b where b.TransactionCashId > ? and b.TransactionCashId < a.TransactionCashId and b.Done is null) order by a.TransactionCashId limit 200;", lastTransactionCash, lastTransactionCash)
                .stream()
                .map(record -> {
                    // The row's own id is set last; the server uses it as its next cursor for this
                    // kind.
                    DeviceTransactionCashDTO dto = new DeviceTransactionCashDTO();
                    dto.setCountAfter(record.getInteger("CountAfter"));
                    dto.setCountBefore(record.getInteger("CountBefore"));
                    dto.setCountChange(record.getInteger("CountChange"));
                    dto.setCurrency(record.getValue("Currency"));
                    dto.setName(record.getValue("Name"));
                    dto.setSumAfter(record.getInteger("SumAfter"));
                    dto.setSumBefore(record.getInteger("SumBefore"));
                    dto.setSumChange(record.getInteger("SumChange"));
                    dto.setSumAdded(record.getInteger("SumAdded"));
                    dto.setSumGivenBack(record.getInteger("SumGivenBack"));
                    dto.setCountAdded(record.getInteger("CountAdded"));
                    dto.setCountGivenBack(record.getInteger("CountGivenBack"));
                    dto.setTransactionId(record.getInteger("Transaction"));
                    dto.setValue(record.getInteger("Value"));
                    dto.setTransactionCashId(record.getInteger("TransactionCashId"));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    private List<DeviceServiceCashDTO> getServiceCashToUpload(int lastServiceCash) {
        // Same gate as transaction cash: only rows with Done set and no earlier undone row after
        // the cursor, in id order, at most 200.
        return db.executeQuery("select * from ServiceCash a where a.ServiceCashId > ? and a.Done is not null and not exists (select 1 from ServiceCash b where b.ServiceCashId > ? and b.ServiceCashId < a.ServiceCashId and b.Done is null) order by a.ServiceCashId limit 200;", lastServiceCash, lastServiceCash)
                .stream()
                .map(record -> {
                    DeviceServiceCashDTO dto = new DeviceServiceCashDTO();
                    dto.setCountAfter(record.getInteger("CountAfter"));
                    dto.setCountBefore(record.getInteger("CountBefore"));
                    dto.setCountChange(record.getInteger("CountChange"));
                    dto.setCurrency(record.getValue("Currency"));
                    dto.setName(record.getValue("Name"));
                    dto.setSumAfter(record.getInteger("SumAfter"));
                    dto.setSumBefore(record.getInteger("SumBefore"));
                    dto.setSumChange(record.getInteger("SumChange"));
                    dto.setCountAdded(record.getInteger("CountAdded"));
                    dto.setSumAdded(record.getInteger("SumAdded"));
                    dto.setCountGivenBack(record.getInteger("CountGivenBack"));
                    dto.setSumGivenBack(record.getInteger("SumGivenBack"));
                    // The Service column is sent as the service id, tying each cash row to its
                    // session.
                    dto.setServiceId(record.getInteger("Service"));
                    dto.setValue(record.getInteger("Value"));
                    dto.setServiceCashId(record.getInteger("ServiceCashId"));
                    return dto;
                })
                .collect(Collectors.toList());
    }

    private List<DeviceTransactionEventDTO> getTransactionEventsToUpload(int lastTransactionEvent) {
        // Transaction events in id order, capped at 200, each linked to its transaction by the
        // Transaction column.
        return db.executeQuery("select * from TransactionEvent where TransactionEventId > ? order by TransactionEventId limit 200;", lastTransactionEvent)
                .stream()
                .map(record -> {
                    DeviceTransactionEventDTO dto = new DeviceTransactionEventDTO();
                    dto.setTransactionEventId(record.getInteger("TransactionEventId"));
                    dto.setTransactionId(record.getInteger("Transaction"));
                    dto.setEvent(record.getValue("Event"));
                    dto.setCreated(record.getDateTime("Created"));
                    return dto;
                })
                .collect(Collectors.toList());
    }
}
