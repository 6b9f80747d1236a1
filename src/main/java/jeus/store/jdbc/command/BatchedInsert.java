package jeus.store.jdbc.command;

import java.sql.Statement;

import jeus.store.StoreException;
import jeus.store.jdbc.BatchedCommand;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;

/**
 * SQL의 일괄 입력 처리를 위한 command객체.
 * 
 */
public final class BatchedInsert extends BatchedCommand {
	public BatchedInsert(JDBCStore store) {
		super(store);
	}

	/**
	 * Batch insert에서 수행된 SQL 결과를 검사한다. 문제가 있는 경우에는 예외를 발생시킨다.
	 *
	 * @param result Batch insert 결과 값
	 * @throws StoreException Batch insert가 수행 중에 에러가 발생하면 음수 값인
     * {@link java.sql.Statement#EXECUTE_FAILED} 값이 설정된다. 이렇게 음수가 설정된 batch의 item에 대해 예외를
     * 발생시킨다. 그리고 부분에 대해 발생한 예외를 통보한다.
	 */
	protected void checkResult(int[] result) throws StoreException {
		// Index i pairs each driver result with the command added at the same position.
		for (int i = 0; i < result.length; i++) {
			// Zero rows inserted is treated as a failure. Among values below 1, only
			// SUCCESS_NO_INFO (-2) is accepted.
			if (result[i] != Statement.SUCCESS_NO_INFO && result[i] < 1) {
				// inserted된 row들의 수가 반환되지만,
				// 성공했어도 그 수를 알 수 없는 경우에는 -2(SUCCESS_NO_INFO)가 반환된다.

				// update 에 실패한 경우 해당 batch에 명시된 데이터 베이스 작업을 통보하고,
				// 예외를 발생시킨다.
				commands.get(i).executeFailed(new JDBCStoreException("failed to insert a new data."));
			}
		}
	}
}
