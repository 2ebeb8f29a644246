/*
 * Runs a periodic background job that pushes this device's locally recorded data to a server and
 * applies configuration the server sends back. Each run first asks the server for a sync status.
 * The status carries property and operator changes to apply locally and, for each kind of record,
 * the highest id the server already holds. Those ids act as cursors: each upload query reads only
 * rows past its cursor, in id order and with a row cap, and all batches go out together in one
 * sync request. No cursor is kept on the device, so a failed upload resends the same rows on the
 * next run. Failures raise one alert per unbroken streak of errors, and a large batch asks for an
 * early rerun.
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
 * setUp fixes the name and timing, provision stores the database connection, and execute performs
 * one sync. Every method here goes through db, so provision must have run before execute does
 * anything useful.
 */
public class SyncService extends ContinuousService
{
    @Override
    protected void setUp(ContinuousServiceSetup setup)
    {
        setup.setName("PrimarySync");
        setup.setInitialDelay(6000);
        // The sleep is 6 × 1000 = 6000 between runs in debug mode and 360 × 1000 = 360000
        // otherwise, sixty times longer. The initial delay of 6000 matches the debug sleep.
        setup.setSleepBetweenIterations((RaspuiApplication.isDebugMode() ? 6 : 360) * 1000);
    }

    // Synchronization configuration
    public static boolean REPORT_FAILURES = true;
    /**
     * Prefix for every setting this service reads: with "sync" the keys are sync.enabled, sync.id,
     * sync.url, sync.user and sync.password. The prefix is also the component of the offline alert
     * raised in execute.
     */
    public static String PROPERY_PREFIX = "sync";

    // Services and resources
    SdbClientConnection db;

    @Override
    protected void provision(HashMap<Class, Object> provisionedObjects)
    {
        // Stores the shared connection used for every query, property read, property write and
        // alert in this class.
        this.db = (SdbClientConnection) provisionedObjects.get(SdbClientConnection.class);
    }

    @Override
    protected void execute() throws Exception
    {
        try
        {
            // A disabled setting ends the run silently, before any logging. It leaves
            // lastSyncError as it was, so a failure streak that began before disabling is still
            // treated as ongoing afterwards.
            if (!db.getPropertyBool(PROPERY_PREFIX + ".enabled"))
                return;
            Log.info("Synchronization attempt");

            String deviceId = db.getPropertyStr(PROPERY_PREFIX + ".id");
            if (deviceId == null || deviceId.isEmpty())
                deviceId = db.getPropertyStr("sync.id");

            // Request-response
            DeviceSyncStatusRequestDTO statusRequestDTO = new DeviceSyncStatusRequestDTO();
            setupRequestDTO(statusRequestDTO, deviceId);
            // URL and credentials are read again on every run, and one client sends both requests.
            // A server-sent change to these keys, applied further down, therefore only takes
            // effect on the next run.
            ApiClient apiClient = new ApiClient(db.getPropertyStr(PROPERY_PREFIX + ".url"),
                    db.getPropertyStr(PROPERY_PREFIX + ".user"),
                    db.getPropertyStr(PROPERY_PREFIX + ".password"));
            DeviceSyncStatusResponseDTO statusResponseDTO = apiClient.processApiRequest("/device/getSyncStatus", statusRequestDTO, DeviceSyncStatusResponseDTO.class);
            // A null status leaves no cursors to work from, so nothing is uploaded. This path
            // neither raises the offline alert nor resets lastSyncError.
            if (statusResponseDTO == null)
            {
                Log.warning("Unable to get synchronization status. Synchronization stopped.");
                return;
            }

            // Process configuration data sent from the server
            processPropertyChanges(statusResponseDTO.getPropertyChanges());
            // Server configuration is applied before the upload is built. An exception from either
            // apply method ends the run in the catch below with nothing uploaded.
            processOperatorChanges(statusResponseDTO.getOperatorChanges());

            // Runs after the server changes are written and before the CashSnapshot query below
            // reads that table.
            DeviceDbSupport.checkSnapshot(db);

            // Upload data
            DeviceSyncDTO deviceSync = new DeviceSyncDTO();
            // Every batch takes its own cursor from the same status response. Cash containers are
            // the one batch sent in full, with no cursor.
            setupRequestDTO(deviceSync, deviceId);
            deviceSync.setTransactions(getTransactionsToUpload(statusResponseDTO.getLastTransaction()));
            deviceSync.setTransactionChanges(getTransactionsByChangeToUpload(statusResponseDTO.getLastTransactionChange()));
            deviceSync.setCashFlow(getCashFlowToUpload(statusResponseDTO.getLastCashFlow()));
            deviceSync.setTransactionCash(getTransactionCashToUpload(statusResponseDTO.getLastTransactionCash()));
            deviceSync.setServiceCash(getServiceCashToUpload(statusResponseDTO.getLastServiceCash()));
            deviceSync.setTransactionEvents(getTransactionEventsToUpload(statusResponseDTO.getLastTransactionEvent()));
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
            // If this call throws, the catch below handles it and nothing on the device records
            // progress, so the next run reads and sends the same rows again.
            apiClient.processApiRequest("/device/sync", deviceSync);
            Log.info("Synchronization success");

            // Run again soon if any batch was large
            boolean checkAgain = false;
            // The threshold of 100 sits below each query's cap (200, or 1000 for cash flow). A
            // transaction batch of 150 rows sets checkAgain, while batches of at most 99 each
            // leave it false. Cash containers are always sent in full, so a device with 100 or
            // more containers triggers an early rerun on every run.
            checkAgain |= deviceSync.getTransactions() != null && deviceSync.getTransactions().size() >= 100;
            checkAgain |= deviceSync.getTransactionChanges() != null && deviceSync.getTransactionChanges().size() >= 100;
            checkAgain |= deviceSync.getCashFlow() != null && deviceSync.getCashFlow().size() >= 100;
            checkAgain |= deviceSync.getTransactionCash() != null && deviceSync.getTransactionCash().size() >= 100;
            checkAgain |= deviceSync.getServiceCash() != null && deviceSync.getServiceCash().size() >= 100;
            checkAgain |= deviceSync.getTransactionEvents() != null && deviceSync.getTransactionEvents().size() >= 100;
            checkAgain |= deviceSync.getCashContainers() != null && deviceSync.getCashContainers().size() >= 100;
            checkAgain |= deviceSync.getCashSnapshots() != null && deviceSync.getCashSnapshots().size() >= 100;
            checkAgain |= deviceSync.getServices() != null && deviceSync.getServices().size() >= 100;
            checkAgain |= deviceSync.getServiceOps() != null && deviceSync.getServiceOps().size() >= 100;
            checkAgain |= deviceSync.getStateChanges() != null && deviceSync.getStateChanges().size() >= 100;
            checkAgain |= deviceSync.getAlerts() != null && deviceSync.getAlerts().size() >= 100;
            checkAgain |= deviceSync.getReports() != null && deviceSync.getReports().size() >= 100;
            checkAgain |= deviceSync.getProductMenus() != null && deviceSync.getProductMenus().size() >= 100;
            checkAgain |= deviceSync.getPropertyChanges() != null && deviceSync.getPropertyChanges().size() >= 100;
            checkAgain |= deviceSync.getOperatorChanges() != null && deviceSync.getOperatorChanges().size() >= 100;
            if (checkAgain)
                expedite(10000);

            // Reached only after a successful upload. This ends any error streak, so the next
            // failure raises a new alert.
            lastSyncError = false;
        }
        catch (Exception ex)
        {
            // Only the first failure of a streak adds the sync.offline alert: three failing runs
            // in a row give one alert, and a success in between resets the flag. Exceptions
            // rethrown from the mapping and apply methods, such as wrapped IOExceptions, also land
            // here.
            if (!lastSyncError)
            {
                lastSyncError = true;
                db.addAlert(PROPERY_PREFIX, "sync.offline", "Error while synchronizing with " + db.getPropertyStr(PROPERY_PREFIX + ".url"), AlertSeverity.Error);
            }

            // Logging each failure is separate from the alert and is controlled by the public
            // static flag.
            if (REPORT_FAILURES)
                Log.error("Synchronisation error", ex);
        }
    }

    // *****************************************************************************************************************
    //  Sync
    // *****************************************************************************************************************

    private boolean lastSyncError = false;
    /**
     * When a server operator change carries this value as its pending change,
     * processOperatorChanges stamps the local operator as deleted.
     */
    private static final String DELETED_GUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Used for both the status request and the upload, so both carry the same device id.
     */
    public void setupRequestDTO(DeviceBaseRequestDTO requestDTO, String deviceId)
    {
        requestDTO.setDeviceIdentity(new DeviceIdentityDTO(deviceId));
    }

    private List<DeviceTransactionChangeDTO> getTransactionsByChangeToUpload(int lastTransChangeId)
    {
        // This collapses all changes past the cursor into one row per transaction, keeping its
        // highest change id, and joins it to the current Transaction row. The server therefore
        // gets the latest state of each transaction, not each change on its own. Results are
        // ordered by that change id and capped at 200, so the server's cursor (the highest id
        // sent) never passes a transaction left out of the batch.
        return db.executeQuery(
                "with src as (select Transaction, max(TransactionChangeId) as TransactionChangeId from TransactionChange where TransactionChangeId > ? group by Transaction) " +
                        "select * from Transaction t join src s on t.TransactionId = s.Transaction::int order by s.TransactionChangeId limit 200;", lastTransChangeId)
                .stream().map(record ->
                {
                    // With cursor 10 and changes 11, 12 and 13 for transactions 5, 5 and 7, the
                    // query returns transaction 5 with change id 12 and transaction 7 with 13.
                    // Each result holds the transaction's current row.
                    DeviceTransactionChangeDTO dto = new DeviceTransactionChangeDTO();
                    dto.setTransactionChangeId(record.getInteger("TransactionChangeId"));
                    dto.setTransaction(getTransaction(record));
                    return dto;
                }).collect(Collectors.toList());
    }

    private List<DeviceTransactionDTO> getTransactionsToUpload(int lastTransId)
    {
        // Both this list and the change list map rows through getTransaction, so a transaction
        // carries the same fields in either list.
        return db.executeQuery("select * from Transaction where TransactionId > ? order by TransactionId limit 200;", lastTransId)
                .stream().map(record -> getTransaction(record)).collect(Collectors.toList());
    }

    /**
     * Maps one Transaction row to its DTO. The columns prefixed Bb fill the billing status, id,
     * hash and creation time.
     */
    private DeviceTransactionDTO getTransaction(Record record)
    {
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
        // PayModel is optional: null or empty leaves it unset. A name that PayModel.valueOf does
        // not know throws IllegalArgumentException, which ends the whole run in execute's catch.
        if (payModel != null && !payModel.isEmpty())
            dto.setPayModel(PayModel.valueOf(payModel));
        return dto;
    }

    private List<DeviceCashFlowDTO> getCashFlowToUpload(int lastCashFlow)
    {
        // The inner join on CashContainer adds the container name, so a flow whose container row
        // is absent is not returned. The cap here is 1000 rows, five times the 200 used by the
        // other queries.
        return db.executeQuery("select a.*, b.name from CashFlow a join CashContainer b on a.CashContainer = b.CashContainerId where a.CashFlowId > ? order by CashFlowId limit 1000;", lastCashFlow)
                .stream().map(record ->
                {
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
                }).collect(Collectors.toList());
    }

    /**
     * Cursor read with no filtering: every Alert row past the server's last AlertId is sent,
     * oldest first, at most 200 per run.
     */
    private List<DeviceAlertDTO> getAlertsToUpload(int lastAlert)
    {
        return db.executeQuery("select * from Alert where AlertId > ? order by AlertId limit 200;", lastAlert)
                .stream().map(record ->
                {
                    DeviceAlertDTO dto = new DeviceAlertDTO();
                    dto.setAlertId(record.getInteger("AlertId"));
                    dto.setComponent(record.getValue("component"));
                    dto.setAlertClass(record.getValue("class"));
                    dto.setText(record.getValue("text"));
                    dto.setSeverity(record.getValue("severity"));
                    dto.setCreated(record.getDateTime("created"));
                    return dto;
                }).collect(Collectors.toList());
    }

    private List<DeviceReportDTO> getReportsToUpload(int lastReport)
    {
        return db.executeQuery("select * from Report where ReportId > ? order by ReportId limit 200;", lastReport)
                .stream().map(record ->
                {
                    try
                    {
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

                        // A missing file still yields a DTO with null data and a logged warning,
                        // so the report row is sent without its content. A read error instead ends
                        // the whole run.
                        File dataFile = new File(dto.getPath());
                        String data = null;
                        if (dataFile.exists())
                            data = Base64.getEncoder().encodeToString(Files.readAllBytes(dataFile.toPath()));
                        else
                            Log.warning("Report file " + dto.getPath() + " does not exists");

                        dto.setData(data);
                        return dto;
                    }
                    catch (IOException ex)
                    {
                        // Rethrown unchecked because the stream lambda cannot throw IOException.
                        // It propagates out of collect to execute's catch, so none of this run's
                        // batches are uploaded.
                        throw new RuntimeException(ex);
                    }
                }).collect(Collectors.toList());
    }

    private List<DeviceProductMenuDTO> getProductMenusToUpload(int lastProductMenuId)
    {
        return db.executeQuery("select * from ProductMenu where ProductMenuId > ? order by ProductMenuId limit 200;", lastProductMenuId)
                .stream().map(record ->
                {
                    try
                    {
                        // Only the file's Base64 content and the stored FileHash are sent; the
                        // FilePath column is used to read the file but is not itself uploaded.
                        DeviceProductMenuDTO dto = new DeviceProductMenuDTO();
                        dto.setProductMenuId(record.getInteger("ProductMenuId"));
                        dto.setHash(record.getValue("FileHash"));
                        dto.setCreated(record.getDateTime("Created"));

                        File dataFile = new File(record.getValue("FilePath"));
                        String data = null;
                        if (dataFile.exists())
                            data = Base64.getEncoder().encodeToString(Files.readAllBytes(dataFile.toPath()));
                        else
                            Log.warning("Product menu file " + dataFile.getAbsolutePath() + " does not exists");

                        dto.setData(data);
                        return dto;
                    }
                    catch (IOException ex)
                    {
                        // Same wrapping as for reports: any read failure aborts the run before the
                        // upload.
                        throw new RuntimeException(ex);
                    }
                }).collect(Collectors.toList());
    }

    private List<DeviceServiceDTO> getServiceToUpload(int lastService)
    {
        return db.executeQuery("select * from Service where ServiceId > ? order by ServiceId limit 200;", lastService)
                .stream().map(record ->
                {
                    DeviceServiceDTO dto = new DeviceServiceDTO();
                    dto.setServiceId(record.getInteger("ServiceId"));
                    dto.setOperator(record.getValue("Operator"));
                    dto.setConvoy(record.getBoolean("Convoy"));
                    dto.setCreated(record.getDateTime("Created"));
                    dto.setTerminated(record.getDateTime("Terminated"));
                    return dto;
                }).collect(Collectors.toList());
    }

    private List<DeviceServiceOpDTO> getServiceOpsToUpload(int lastServiceOp)
    {
        return db.executeQuery("select * from ServiceOp where ServiceOpId > ? order by ServiceOpId limit 200;", lastServiceOp)
                .stream().map(record ->
                {
                    DeviceServiceOpDTO dto = new DeviceServiceOpDTO();
                    dto.setServiceOpId(record.getInteger("ServiceOpId"));
                    // The Service column holds the id of the service this operation belongs to.
                    dto.setServiceId(record.getInteger("Service"));
                    dto.setOperation(record.getValue("Operation"));
                    dto.setCreated(record.getDateTime("Created"));
                    return dto;
                }).collect(Collectors.toList());
    }

    private List<DeviceStateChangeDTO> getStateChangesToUpload(int lastStateChange)
    {
        // State changes are joined to State for its Visible flag. Those whose State class ends in
        // "engaged" are never uploaded. Filtered rows do not hold back later ids, because the
        // query returns only matching rows past the cursor.
        return db.executeQuery("select a.*, b.Visible from StateChange a join State b on a.State = b.StateId where a.StateChangeId > ? and b.Class not like '%engaged' order by StateChangeId limit 200;", lastStateChange)
                .stream().map(record ->
                {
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
                }).collect(Collectors.toList());
    }

    private List<DeviceOperatorChangeDTO> getOperatorChangesToUpload(int lastOperatorChange) throws IOException
    {
        // Local operator changes go up with Secret, Role and the Deleted stamp, the same fields
        // that processOperatorChanges writes when the server sends operator changes down.
        return db.executeQuery("select * from OperatorChange where OperatorChangeId > ? order by OperatorChangeId limit 200;", lastOperatorChange)
                .stream().map(record ->
                {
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
                }).collect(Collectors.toList());
    }

    private List<DevicePropertyChangeDTO> getPropertyChangesToUpload(int lastPropertyChange) throws IOException
    {
        // Local property edits are sent with both old and new key and value, whereas
        // processPropertyChanges uses only the new key and value of server changes.
        return db.executeQuery("select * from PropertyChange where PropertyChangeId > ? order by PropertyChangeId limit 200;", lastPropertyChange)
                .stream().map(record ->
                {
                    DevicePropertyChangeDTO dto = new DevicePropertyChangeDTO();
                    dto.setPropertyChangeId(record.getInteger("PropertyChangeId"));
                    dto.setPropertyId(record.getInteger("Property"));
                    dto.setOldKey(record.getValue("OldKey"));
                    dto.setNewKey(record.getValue("NewKey"));
                    dto.setOldValue(record.getValue("OldValue"));
                    dto.setNewValue(record.getValue("NewValue"));
                    dto.setCreated(record.getDateTime("Created"));
                    return dto;
                }).collect(Collectors.toList());
    }

    private List<DeviceCashContainerDTO> getCashContainersToUpload() throws IOException
    {
        // This query has no cursor or limit: every CashContainer row the select returns is sent on
        // every run as that container's current state.
        return db.select("CashContainer").stream().map(record ->
        {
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
        }).collect(Collectors.toList());
    }

    private List<DeviceCashSnapshotDTO> getCashSnapshotsToUpload(int lastCashSnapshot) throws IOException
    {
        // Date is passed on as the raw stored value rather than through getDateTime.
        return db.executeQuery("select * from CashSnapshot where CashSnapshotId > ? order by CashSnapshotId limit 200", lastCashSnapshot)
                .stream().map(record ->
                {
                    DeviceCashSnapshotDTO dto = new DeviceCashSnapshotDTO();
                    dto.setCashSnapshotId(record.getInteger("CashSnapshotId"));
                    dto.setCount(record.getInteger("Count"));
                    dto.setName(record.getValue("Name"));
                    dto.setDate(record.getValue("Date"));
                    dto.setSum(record.getInteger("Sum"));
                    dto.setValue(record.getInteger("Value"));
                    return dto;
                }).collect(Collectors.toList());
    }

    private void processPropertyChanges(List<DevicePropertyChangeDTO> propertyChanges)
    {
        // A null list means there are no changes. Entries are applied in list order, each setting
        // NewKey to NewValue, so for a key listed twice the later entry is written after the
        // earlier one. OldKey is not consulted.
        if (propertyChanges == null)
            return;

        propertyChanges.forEach(dto ->
        {
            db.setProperty(dto.getNewKey(), dto.getNewValue());
        });
    }

    private void processOperatorChanges(List<DeviceOperatorChangeDTO> operatorChanges)
    {
        if (operatorChanges == null)
            return;

        operatorChanges.forEach(dto ->
        {
            // pendingChange only decides deletion: a value equal to DELETED_GUID adds Deleted set
            // to the current time. Any other value, null included, leaves Deleted out of the
            // write.
            String pendingChange = dto.getPendingChange();
            try
            {
                // Keyed by the server's operator id converted to a string, which decides the local
                // Operator row that is created or overwritten.
                db.insertOrUpdate("Operator", "" + dto.getOperatorId())
                        .addValue("Name", dto.getName())
                        .addValue("DisplayName", dto.getDisplayName())
                        .addValue("Role", dto.getRole())
                        .addValue("Secret", dto.getSecret())
                        .addValueIf("Deleted", DateTime.now(), DELETED_GUID.equals(pendingChange)).execute();
            }
            catch (IOException ex)
            {
                // An IOException stops the remaining changes. Property changes and earlier
                // operator writes stay applied, and the run ends in execute's catch without
                // uploading.
                throw new RuntimeException(ex);
            }
        });
    }

    private List<DeviceTransactionCashDTO> getTransactionCashToUpload(int lastTransactionCash)
    {
        // Only rows with Done set are sent, so cash movements still in progress wait for a later
        // run. Done rows after one still in progress wait with it, since the server's cursor is
        // the highest id sent.
        return db.executeQuery("select * from TransactionCash a where a.TransactionCashId > ? and a.Done is not null and not exists (select 1 from TransactionCash b where b.TransactionCashId > ? and b.TransactionCashId < a.TransactionCashId and b.Done is null) order by a.TransactionCashId limit 200;", lastTransactionCash, lastTransactionCash)
                .stream().map(record ->
                {
                    // With cursor 10 and rows 11 (Done set), 12 (Done null) and 13 (Done set),
                    // only 11 is returned; 13 waits until 12 has Done set. Both placeholders are
                    // bound to the same cursor value.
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
                }).collect(Collectors.toList());
    }

    private List<DeviceServiceCashDTO> getServiceCashToUpload(int lastServiceCash)
    {
        // Same in-progress rule as the transaction cash query, applied to ServiceCash with the
        // ServiceCashId cursor: a row whose Done is null holds back every later row.
        return db.executeQuery("select * from ServiceCash a where a.ServiceCashId > ? and a.Done is not null and not exists (select 1 from ServiceCash b where b.ServiceCashId > ? and b.ServiceCashId < a.ServiceCashId and b.Done is null) order by a.ServiceCashId limit 200;", lastServiceCash, lastServiceCash)
                .stream().map(record ->
                {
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
                    // The Service column carries the id of the service that moved the cash.
                    dto.setServiceId(record.getInteger("Service"));
                    dto.setValue(record.getInteger("Value"));
                    dto.setServiceCashId(record.getInteger("ServiceCashId"));
                    return dto;
                }).collect(Collectors.toList());
    }

    private List<DeviceTransactionEventDTO> getTransactionEventsToUpload(int lastTransactionEvent)
    {
        // Plain cursor read: events past the server's last id, ascending and capped at 200. Unlike
        // the cash queries, no row is held back here.
        return db.executeQuery("select * from TransactionEvent where TransactionEventId > ? order by TransactionEventId limit 200;", lastTransactionEvent)
                .stream().map(record ->
                {
                    DeviceTransactionEventDTO dto = new DeviceTransactionEventDTO();
                    dto.setTransactionEventId(record.getInteger("TransactionEventId"));
                    dto.setTransactionId(record.getInteger("Transaction"));
                    dto.setEvent(record.getValue("Event"));
                    dto.setCreated(record.getDateTime("Created"));
                    return dto;
                }).collect(Collectors.toList());
    }
}
