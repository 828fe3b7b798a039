select ID, NAME from DAO_PERSON
where AGE >= 18
