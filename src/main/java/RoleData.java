/**
 * Plain holder for a character's saved position, facing, skills, status values and equipment.
 */
public class RoleData {
	public short id;
	public short xPosition,yPosition;
	public byte currentDirect;
	public Skill[] skill;	//记录技能信息
	public int[] statusData;	//状态变化
	public Equip[] equip;
}
