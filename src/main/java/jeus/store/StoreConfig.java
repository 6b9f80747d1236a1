package jeus.store;

/**
 * 저장소의 설정을 표현한다.
 * 
 * <p>저장소의 이름과 각 저장소가 받아들이는 속성들을 가진다.
 */
public abstract class StoreConfig extends Config {
	/**
	 * Kept mutable through setName, so defaults derived from the name, such as the JDBC table
	 * name, follow a later rename.
	 */
	private String name;

	public StoreConfig(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
